package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.alririx.parent.ui.ParentViewModel

/**
 * Al salir de la pantalla de emparejamiento, reinicia el emparejamiento del viewmodel.
 */
internal fun DisposableEffectScope.resetPairingOnDispose(viewModel: ParentViewModel): DisposableEffectResult =
    onDispose {
        // Runs when the effect leaves composition or its keys change, not only on navigation.
        viewModel.resetPairing()
    }
