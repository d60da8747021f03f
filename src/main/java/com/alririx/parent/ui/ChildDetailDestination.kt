/*
 * Renders the child detail screen for the childId in the back-stack entry. Each of the screen's
 * navigation callbacks becomes a route on the shared NavHostController. The same ParentViewModel
 * is passed to the screen, and the map callback also writes the chosen child into it.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.ChildDetailScreen

/**
 * Content of the child detail destination.
 */
internal class ChildDetailDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or childId becomes an empty string, so the screen always gets
        // a non-null id.
        val childId = entry.arguments?.getString("childId").orEmpty()
        // Map and alerts use fixed routes, so the map learns which child to show only because
        // selectChild runs before navigate. The feature keys camera, mirror and mic each open the
        // direct route with the key as its mode. Protection has its own route, and any other key
        // goes to the generic feature route, which carries no child id.
        ChildDetailScreen(
            viewModel = viewModel,
            childId = childId,
            onBack = { navController.popBackStack() },
            onOpenMap = {
                viewModel.selectChild(it)
                navController.navigate("map")
            },
            onOpenAlerts = { navController.navigate("alerts") },
            onOpenDevice = { navController.navigate(Routes.device(it)) },
            onOpenPlaces = { navController.navigate(Routes.places(it)) },
            onOpenTrips = { navController.navigate(Routes.trips(it)) },
            onOpenFeature = { key ->
                // The childId is read again from the entry's arguments
                val entryChildId = entry.arguments?.getString("childId").orEmpty()
                when (key) {
                    "protection" -> navController.navigate(Routes.protection(entryChildId))
                    "camera" -> navController.navigate(Routes.direct(entryChildId, "camera"))
                    "mirror" -> navController.navigate(Routes.direct(entryChildId, "mirror"))
                    "mic" -> navController.navigate(Routes.direct(entryChildId, "mic"))
                    else -> navController.navigate(Routes.feature(key))
                }
            },
            onOpenPlan = { navController.navigate("plan") },
            onManageChild = { navController.navigate(Routes.childSettings(it)) },
        )
    }
}
