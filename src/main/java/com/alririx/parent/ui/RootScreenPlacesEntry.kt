/*
 * Shows the places screen for the childId taken from the navigation entry, mapping back to a stack
 * pop and a pairing-wizard request to navigation toward the pairing route.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.PlacesScreen

internal class RootScreenPlacesEntry(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The pairing callback navigates with the child id the screen supplies, not this route's
        // argument, and a missing route childId is passed as an empty string.
        PlacesScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId") ?: "",
            onBack = remember(navController) { { navController.popBackStack() } },
            onOpenPairingWizard = remember(navController) {
                { selectedChildId -> navController.navigate(Routes.pairing(selectedChildId)) }
            },
        )
    }
}
