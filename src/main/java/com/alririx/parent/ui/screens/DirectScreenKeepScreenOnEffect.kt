/*
 * Turns keepScreenOn off on the view at disposal, whatever its earlier value was.
 */
package com.alririx.parent.ui.screens

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class DirectScreenKeepScreenOnEffect (
    private val view: View
) : DisposableEffectResult {
  override fun dispose() {
    view.keepScreenOn = false
  }
}
