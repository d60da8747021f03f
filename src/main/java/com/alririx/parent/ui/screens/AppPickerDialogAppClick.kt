package com.alririx.parent.ui.screens

import com.alririx.parent.shared.model.DeviceApp

/** Click handler of an app row in the app picker dialog; hands the row's app to [onPick]. */
internal class AppPickerDialogAppClick(
    val onPick: (DeviceApp) -> Unit,
    val app: DeviceApp,
) : () -> Unit {
  /**
   * Hands over the app captured when the row was built, never one looked up at click time.
   */
  override fun invoke() {
    onPick(app)
  }
}
