/*
 * Shows the child's phone screen and maps its feature keys onto child-specific routes built by
 * Routes, while the plan route is the same for every child. The childId is read from the
 * back-stack entry on each composition and captured by the feature callback.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.DeviceScreen

/**
 * Content of the child's phone detail destination.
 */
internal class DeviceDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val childId = entry.arguments?.getString("childId").orEmpty()
        // The key direct opens the direct route in camera mode and mirror opens it in mirror mode.
        // Videos, surveillance and recordings each have their own route, and unknown keys fall
        // through to the generic feature route without the child id.
        DeviceScreen(
            viewModel = viewModel,
            childId = childId,
            onBack = { navController.popBackStack() },
            onOpenFeature = { key ->
                when (key) {
                    "protection" -> navController.navigate(Routes.protection(childId))
                    "direct" -> navController.navigate(Routes.direct(childId, "camera"))
                    "mirror" -> navController.navigate(Routes.direct(childId, "mirror"))
                    "videos" -> navController.navigate(Routes.videoHistory(childId))
                    "surveillance" -> navController.navigate(Routes.surveillance(childId))
                    "recordings" -> navController.navigate(Routes.recordings(childId))
                    else -> navController.navigate(Routes.feature(key))
                }
            },
            onOpenPlan = { navController.navigate("plan") },
        )
    }
}
