/*
 * Adapts ParentViewModel.selectChild into a (String) -> Unit usable as a child-selection callback.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.ui.ParentViewModel

internal class HomeScreenSelectChildAction (
    private val viewModel: ParentViewModel
) : (String) -> Unit {
  override fun invoke(childId: String) {
    viewModel.selectChild(childId)
  }
}
