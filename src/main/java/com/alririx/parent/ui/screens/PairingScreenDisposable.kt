package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.alririx.parent.ui.ParentViewModel

/**
 * On leaving the pairing screen, resets the view model's pairing.
 */
internal fun DisposableEffectScope.resetPairingOnDispose(viewModel: ParentViewModel): DisposableEffectResult =
    onDispose {
        // Runs when the effect leaves composition or its keys change, not only on navigation.
        viewModel.resetPairing()
    }
