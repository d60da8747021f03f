/*
 * Adapts the plan screen into a navigation destination that shares the parent view model, and back
 * pops the stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.PlanScreen

class RootPlanRoute(private val viewModel: ParentViewModel, private val navController: NavHostController) {
    /**
     * The trailing lambda turns a chosen feature key into a route through Routes.feature.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        PlanScreen(viewModel, { navController.popBackStack() }) { navController.navigate(Routes.feature(it)) }
}
