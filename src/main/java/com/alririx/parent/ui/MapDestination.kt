/*
 * Shows the map screen and turns each of its callbacks into navigation. Back pops the stack; the
 * child, places and pairing callbacks build routes from the value the screen passes; alerts and
 * add-child go to fixed routes.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.MapScreen

class MapDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // No arguments are read from the entry, so every target route comes from the callback
        // value or a fixed string.
        MapScreen(
            viewModel = viewModel,
            onBack = { navController.popBackStack() },
            onChildSelected = { navController.navigate(Routes.child(it)) },
            onAlerts = { navController.navigate("alerts") },
            onPlaces = { navController.navigate(Routes.places(it)) },
            onAddChild = { navController.navigate("add-child") },
            onPairing = { navController.navigate(Routes.pairing(it)) }
        )
    }
}
