/*
 * Shows the alerts route: AlertsScreen gets the shared ParentViewModel and three NavHostController
 * callbacks that go back, open a child's route by id, or open the alerts/settings route.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.AlertsScreen

/** Content of a navigation route from RootScreen. */
class RootScreenAlertsEntry(private val viewModel: ParentViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The callbacks are positional: back, child by id, then settings, so reordering them wires
        // the wrong action.
        AlertsScreen(viewModel, { navController.popBackStack() }, ({ id -> navController.navigate(Routes.child(id)) }), { navController.navigate("alerts/settings") })
    }
}
