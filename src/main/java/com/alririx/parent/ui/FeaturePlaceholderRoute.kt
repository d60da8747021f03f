/*
 * Shows a placeholder for a feature chosen by the "featureKey" route argument, with callbacks to
 * go back or to open the plan destination.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.FeaturePlaceholderScreen

internal class FeaturePlaceholderRoute(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing bundle and a missing argument both give an empty key instead of null, so the
        // screen always gets a String.
        val featureKey = entry.arguments?.getString("featureKey").orEmpty()
        FeaturePlaceholderScreen(
            viewModel = viewModel,
            featureKey = featureKey,
            onBack = remember(navController) {
                { navController.popBackStack() }
            },
            onOpenPlan = remember(navController) {
                { navController.navigate("plan") }
            },
        )
    }
}
