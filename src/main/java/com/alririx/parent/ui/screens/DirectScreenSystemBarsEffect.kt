/*
 * Shows all system bars again at disposal through the insets controller; a null controller means
 * nothing happens.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class DirectScreenSystemBarsEffect (
    private val insetsController: WindowInsetsControllerCompat?
) : DisposableEffectResult {
  override fun dispose() {
    if (insetsController != null) {
      insetsController.show(WindowInsetsCompat.Type.systemBars())
    }
  }
}
