/*
 * Shows one child's protection hub: childId from the back stack entry goes to ProtectionHubScreen
 * with callbacks that each navigate to a Routes destination built for that child, or to a feature
 * route chosen by key.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.ProtectionHubScreen

/** Content of a navigation route from RootScreen. */
class RootScreenProtectionEntry(private val viewModel: ParentViewModel, private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Falls back to an empty string, and every child route below is built from this value.
        val childId = entry.arguments?.getString("childId").orEmpty()
        // Callbacks are positional: back, schedule, apps, screen time, bonus restriction, usage,
        // security, then feature by key, the one route not built from childId.
        ProtectionHubScreen(viewModel, childId, { navController.popBackStack() }, { navController.navigate(Routes.schedule(childId)) }, { navController.navigate(Routes.apps(childId)) }, { navController.navigate(Routes.screenTime(childId)) }, { navController.navigate(Routes.bonusRestriction(childId)) }, { navController.navigate(Routes.usage(childId)) }, { navController.navigate(Routes.security(childId)) }, ({ key -> navController.navigate(Routes.feature(key)) }))
    }
}
