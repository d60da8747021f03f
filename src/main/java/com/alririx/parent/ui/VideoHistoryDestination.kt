/*
 * Shows the video history screen for the child id stored in the back-stack entry; the back action
 * pops the navigation stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.VideoHistoryScreen

class VideoHistoryDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing childId is handed on as an empty string, and the shared view model is passed
        // through unchanged.
        VideoHistoryScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId").orEmpty(),
            onBack = { navController.popBackStack() }
        )
    }
}
