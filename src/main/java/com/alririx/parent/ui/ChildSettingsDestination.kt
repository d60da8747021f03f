/*
 * Shows the settings screen for the childId taken from the back-stack entry. Back pops one entry,
 * and a finished deletion leaves for the family list.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.ChildSettingsScreen

/**
 * Content of a child's settings destination.
 */
internal class ChildSettingsDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val childId = entry.arguments?.getString("childId").orEmpty()
        ChildSettingsScreen(
            viewModel = viewModel,
            childId = childId,
            onBack = { navController.popBackStack() },
            onDeleted = {
                navController.navigate("family") {
                    // Before family is pushed, every entry above home is popped while home itself
                    // stays, so going back cannot reach the deleted child's settings or detail
                    // screens.
                    popUpTo("home") { inclusive = false }
                }
            },
        )
    }
}
