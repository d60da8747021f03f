/*
 * Builds the add-child destination, giving the screen the shared view model and two callbacks: one
 * that leaves by popping the back stack and one that moves on to pairing with the new child's id.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.AddChildScreen

internal class AddChildRoute(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController
) {
    /**
     * Both callbacks are remembered against navController, so recomposition reuses the same lambda
     * objects while the controller instance stays the same.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        AddChildScreen(
            viewModel = viewModel,
            onBack = remember(navController) {
                { navController.popBackStack() }
            },
            onCreated = remember(navController) {
                { childId: String ->
                    // Replace the add-child screen so back from pairing skips it
                    navController.navigate(Routes.pairing(childId)) {
                        // Setting inclusive to true also removes the "add-child" entry itself, not
                        // only the entries above it.
                        popUpTo("add-child") { inclusive = true }
                    }
                }
            },
        )
    }
}
