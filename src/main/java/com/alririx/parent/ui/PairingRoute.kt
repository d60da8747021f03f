/*
 * Shows the pairing destination for the child id taken from the "childId" route argument, using an
 * empty string when that argument is absent.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.PairingScreen

internal class PairingRoute(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // onBack and onDone both pop one entry, so finishing and cancelling lead to the same
        // previous destination.
        PairingScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId").orEmpty(),
            onBack = remember(navController) { { navController.popBackStack() } },
            onDone = remember(navController) { { navController.popBackStack() } },
        )
    }
}
