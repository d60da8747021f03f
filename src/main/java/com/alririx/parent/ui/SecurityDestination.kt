/*
 * Shows the security screen for the child id stored in the back-stack entry; the back action pops
 * the navigation stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.SecurityScreen

class SecurityDestination(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // An absent childId reaches the screen as an empty string, never null, and no other
        // argument is read.
        SecurityScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId").orEmpty(),
            onBack = { navController.popBackStack() }
        )
    }
}
