package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import com.alririx.parent.ui.ParentViewModel

/**
 * Holds the view model and every home callback so HomeScreenBody can be passed as a composable
 * with no parameters.
 */
internal class HomeScreenLambda1 (
    private val model: ParentViewModel,
    private val onAddChild: () -> Unit,
    private val onAlerts: () -> Unit,
    private val onPlaces: () -> Unit,
    private val onPlan: () -> Unit,
    private val onSettings: () -> Unit,
    private val onChildSelected: (String) -> Unit,
    private val onSearch: (String) -> Unit,
    private val onFilter: (String) -> Unit,
    private val header: (String, String) -> Unit,
    private val onDismiss: (String) -> Unit,
    private val onRefresh: () -> Unit
) : @Composable () -> Unit {
  @Composable
  override operator fun invoke() {
    // Each held value is forwarded unchanged and by name, so same-typed callbacks cannot be
    // swapped by position.
    HomeScreenBody(model = model, onAddChild = onAddChild, onAlerts = onAlerts, onPlaces = onPlaces, onPlan = onPlan, onSettings = onSettings, onChildSelected = onChildSelected, onSearch = onSearch, onFilter = onFilter, header = header, onDismiss = onDismiss, onRefresh = onRefresh)
  }
}
