package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import com.alririx.parent.ui.ParentViewModel

/**
 * Same shape as HomeScreenLambda1: it holds the view model and callbacks and hands them to
 * HomeScreenBody.
 */
internal class HomeScreenLambda3 (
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
    // Forwards by name and unchanged. header receives two strings, and the String callbacks
    // receive one string each.
    HomeScreenBody(model = model, onAddChild = onAddChild, onAlerts = onAlerts, onPlaces = onPlaces, onPlan = onPlan, onSettings = onSettings, onChildSelected = onChildSelected, onSearch = onSearch, onFilter = onFilter, header = header, onDismiss = onDismiss, onRefresh = onRefresh)
  }
}
