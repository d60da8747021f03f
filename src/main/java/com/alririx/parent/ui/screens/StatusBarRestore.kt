/*
 * Disposable-effect result that puts back a saved light-status-bar setting when the effect is
 * disposed.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class StatusBarRestore(
    private val previous: Boolean?,
    private val insets: WindowInsetsControllerCompat?,
) : DisposableEffectResult {
    override fun dispose() {
        // If either the saved value or the controller is null, the current appearance is left
        // unchanged.
        if (previous != null && insets != null) {
            insets.isAppearanceLightStatusBars = previous
        }
    }
}
