/*
 * Shows one child's apps route by reading childId from the back stack entry and passing it, with
 * the shared ParentViewModel, to AppsScreen, whose only navigation action pops back.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.AppsScreen

/** Content of a navigation route from RootScreen. */
class RootScreenAppsEntry(private val viewModel: ParentViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // If the arguments bundle or the childId key is absent, this yields an empty string
        // instead of null.
        val childId = entry.arguments?.getString("childId").orEmpty()
        AppsScreen(viewModel, childId, { navController.popBackStack() })
    }
}
