package com.alririx.parent.ui.screens

/**
 * Per-category rollup on the Apps screen: [inKiosk] vs [total], and
 * [allInKiosk] when every app of a non-empty category is in kiosk.
 */
private data class CategoryStats(val inKiosk: Int = 0, val total: Int = 0) {
  /**
   * The total check keeps an empty category, 0 of 0, from reading as all in kiosk.
   */
  val allInKiosk: Boolean get() = total > 0 && inKiosk == total
}
