/*
 * Shows the security screen for the childId in the navigation entry, opening it on the schedule
 * section, with back mapped to a back-stack pop.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.SecurityFocus
import com.alririx.parent.ui.screens.SecurityScreen

internal class RootScreenSecurityEntry(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The focus is fixed to SCHEDULE whatever the route carries, and an absent childId reaches
        // the screen as an empty string.
        SecurityScreen(
            childId = entry.arguments?.getString("childId") ?: "",
            focus = SecurityFocus.SCHEDULE,
            viewModel = viewModel,
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
}
