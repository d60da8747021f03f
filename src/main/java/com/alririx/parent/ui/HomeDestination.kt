/*
 * Builds the navigation callbacks for the home route and passes them to HomeScreen, whose taps
 * then move the NavHostController to other routes, some of which carry a child id, type or feature
 * key.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.HomeScreen

@Composable
fun AnimatedContentScope.HomeDestination(viewModel: ParentViewModel, navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // Keying remember on navController keeps each lambda the same instance across recompositions,
    // so HomeScreen gets unchanged arguments; a different controller produces fresh lambdas.
    val onMap = remember(navController) { { navController.navigate("map") } }
    val onAlerts = remember(navController) { { navController.navigate("alerts") } }
    val onFamily = remember(navController) { { navController.navigate("family") } }
    val onPlan = remember(navController) { { navController.navigate("plan") } }
    val onSettings = remember(navController) { { navController.navigate("settings") } }
    // Callbacks that take arguments build their route through Routes helpers instead of a fixed
    // string.
    val onChild = remember(navController) { { id: String -> navController.navigate(Routes.child(id)) } }
    val onTrips = remember(navController) { { id: String -> navController.navigate(Routes.trips(id)) } }
    val onProtection = remember(navController) { { id: String -> navController.navigate(Routes.protection(id)) } }
    val onDirect = remember(navController) { { id: String, type: String -> navController.navigate(Routes.direct(id, type)) } }
    val onFeature = remember(navController) { { fk: String -> navController.navigate(Routes.feature(fk)) } }
    val onAddChild = remember(navController) { { navController.navigate("add-child") } }
    // The arguments are positional, so their order must match HomeScreen's parameter list.
    HomeScreen(viewModel, onMap, onAlerts, onFamily, onPlan, onSettings, onChild, onTrips, onProtection, onDirect, onFeature, onAddChild)
}
