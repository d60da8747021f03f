package com.alririx.parent.ui.screens

/** Default content type of the app picker's list items: none. */
object AppPickerNullContentType : (Any?) -> Nothing? {
  /**
   * Returns null for every item, null included, so no item gets a distinct content type.
   */
  override fun invoke(item: Any?): Nothing? = null
}
