/*
 * Shows one child's screen time route, passing childId to ScreenTimeScreen with callbacks to go
 * back, open usage, or open bonus restriction for a chosen package and mode.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.ScreenTimeScreen

/** Content of a navigation route from RootScreen. */
class RootScreenScreenTimeEntry(private val viewModel: ParentViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // An absent argument becomes an empty string.
        val childId = entry.arguments?.getString("childId").orEmpty()
        // The usage and bonus lambdas re-read childId from the same entry when called, so they
        // resolve the same id as the local value.
        ScreenTimeScreen(viewModel, childId, { navController.popBackStack() }, { navController.navigate(Routes.usage(entry.arguments?.getString("childId").orEmpty())) }, ({ packageName, mode -> navController.navigate(Routes.bonusRestriction(entry.arguments?.getString("childId").orEmpty(), packageName, mode)) }))
    }
}
