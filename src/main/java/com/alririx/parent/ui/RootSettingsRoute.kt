/*
 * Adapts the settings screen into a navigation destination that shares the parent view model and
 * maps each of its callbacks to a navigation action.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.SettingsScreen

class RootSettingsRoute(private val viewModel: ParentViewModel, private val navController: NavHostController) {
    /**
     * Callback order matters: back pops the stack, then the family, plan and help callbacks push
     * their fixed routes.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        SettingsScreen(viewModel, { navController.popBackStack() }, { navController.navigate(Routes.FAMILY) }, { navController.navigate(Routes.PLAN) }, { navController.navigate(Routes.HELP) })
}
