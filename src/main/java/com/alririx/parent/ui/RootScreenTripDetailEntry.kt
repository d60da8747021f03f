/*
 * Shows one trip's detail screen, taking childId and tripId from the navigation entry's arguments
 * and mapping back to a back-stack pop.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.TripDetailScreen

internal class RootScreenTripDetailEntry(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Either argument missing becomes an empty string, so the screen always receives non-null
        // ids.
        TripDetailScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId") ?: "",
            tripId = entry.arguments?.getString("tripId") ?: "",
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
}
