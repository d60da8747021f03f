/*
 * Wraps ParentViewModel.toggleOverview as a no-argument callback object for UI event parameters.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.ui.ParentViewModel

internal class HomeScreenToggleOverviewAction (
    private val viewModel: ParentViewModel
) : () -> Unit {
  override fun invoke() {
    viewModel.toggleOverview()
  }
}
