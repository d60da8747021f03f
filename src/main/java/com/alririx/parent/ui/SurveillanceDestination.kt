/*
 * Shows the surveillance screen for the child id taken from the back-stack entry; back returns by
 * popping the navigation stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.SurveillanceScreen

class SurveillanceDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // The childId argument falls back to an empty string when missing, so the screen always
        // receives a non-null id.
        SurveillanceScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId").orEmpty(),
            onBack = { navController.popBackStack() }
        )
    }
}
