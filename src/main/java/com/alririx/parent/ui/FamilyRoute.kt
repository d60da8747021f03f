/*
 * Builds the family destination, a hub that passes the shared view model to the screen and turns
 * each user action into a navigation call. The child, device and pairing actions take a child id
 * and build their route from it through Routes. The plan, settings and add-child actions use fixed
 * route strings, and back pops the stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.FamilyScreen

internal class FamilyRoute(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    /**
     * Each callback is remembered with navController as its key, so recompositions reuse the same
     * lambdas, and a new controller instance produces fresh ones.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        FamilyScreen(
            viewModel = viewModel,
            onNavigateBack = remember(navController) {
                { navController.popBackStack() }
            },
            onNavigateChild = remember(navController) {
                { childId: String ->
                    navController.navigate(Routes.child(childId))
                }
            },
            onNavigateDevice = remember(navController) {
                { childId: String ->
                    navController.navigate(Routes.device(childId))
                }
            },
            onNavigatePlan = remember(navController) { { navController.navigate("plan") } },
            onNavigateSettings = remember(navController) { { navController.navigate("settings") } },
            onNavigateAddChild = remember(navController) { { navController.navigate("add-child") } },
            onNavigatePairing = remember(navController) {
                { childId: String ->
                    navController.navigate(Routes.pairing(childId))
                }
            },
        )
    }
}
