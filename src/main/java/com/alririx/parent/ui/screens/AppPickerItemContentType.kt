package com.alririx.parent.ui.screens

/** Maps a list index of the app picker to the content type of the item at that index. */
class AppPickerItemContentType<T>(
    val contentType: (T) -> Any?,
    val items: List<T>,
) : (Int) -> Any? {
  /**
   * Index must lie within items; otherwise the list lookup throws before contentType runs.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
