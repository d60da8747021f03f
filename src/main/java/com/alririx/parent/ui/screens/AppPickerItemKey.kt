package com.alririx.parent.ui.screens

/** Maps a list index of the app picker to the key of the item at that index. */
class AppPickerItemKey<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {
  /**
   * Index must lie within items; otherwise the list lookup throws before key runs.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
