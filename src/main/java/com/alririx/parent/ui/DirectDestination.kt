/*
 * Shows the direct screen for one back-stack entry. It reads the childId and mode arguments,
 * passes them with the shared view model to DirectScreen, and turns the back and recordings
 * actions into calls on the navigation controller.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.DirectScreen

class DirectDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Kept in a local so the recordings route opens for the same child shown here; a missing
        // argument becomes an empty id.
        val childId = entry.arguments?.getString("childId").orEmpty()
        // When no mode argument is present, the screen opens in camera mode.
        DirectScreen(
            viewModel = viewModel,
            childId = childId,
            mode = entry.arguments?.getString("mode") ?: "camera",
            onBack = { navController.popBackStack() },
            onOpenRecordings = {
                navController.navigate(Routes.recordings(childId))
            }
        )
    }
}
