/*
 * Disposable-effect result that tells the view model to close its directory when disposed.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.alririx.parent.ui.ParentViewModel

class DirectoryCloser(
    private val viewModel: ParentViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.closeDirectory()
    }
}
