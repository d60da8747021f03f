/*
 * Shows the trip list for the childId in the navigation entry, where picking a trip navigates to
 * the route built by Routes.trip and back pops the stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.TripsScreen

internal class RootScreenTripsEntry(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // onOpenTrip forwards the child and trip ids that the screen reports, so the detail route
        // is built from those values and not from this route's argument.
        TripsScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId") ?: "",
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenTrip = remember(navController) {
                { selectedChildId, tripId -> navController.navigate(Routes.trip(selectedChildId, tripId)) }
            },
        )
    }
}
