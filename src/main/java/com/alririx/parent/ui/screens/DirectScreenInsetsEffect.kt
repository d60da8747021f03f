/*
 * Undoes a system bar appearance change when the owning DisposableEffect leaves composition,
 * writing back the saved light-appearance flags for the status and navigation bars.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

internal class DirectScreenInsetsEffect (
    private val insets: WindowInsetsControllerCompat?,
    private val previousStatusBars: Boolean?,
    private val previousNavigationBars: Boolean?
) : DisposableEffectResult {
  override fun dispose() {
    // A null controller or a null saved flag leaves that bar's appearance untouched.
    if (insets != null) {
      // Restore the appearance from before entering
      if (previousStatusBars != null) {
        insets.isAppearanceLightStatusBars = previousStatusBars
      }
      if (previousNavigationBars != null) {
        insets.isAppearanceLightNavigationBars = previousNavigationBars
      }
    }
  }
}
