/*
 * Shows the recordings screen for the child id taken from the back-stack entry; back pops the
 * navigation stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.RecordingsScreen

class RecordingsDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing childId argument is passed on as an empty string rather than null, so the
        // screen always gets a non-null id.
        RecordingsScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId").orEmpty(),
            onBack = { navController.popBackStack() }
        )
    }
}
