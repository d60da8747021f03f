/*
 * Wraps the alert-settings screen as a navigation destination, giving it the shared
 * ParentViewModel and a back action that pops the navigation back stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.AlertSettingsScreen

internal class RootScreenAlertSettingsEntry(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The back lambda is remembered against navController, so recompositions reuse one
        // instance until the controller itself changes.
        AlertSettingsScreen(
            viewModel = viewModel,
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
}
