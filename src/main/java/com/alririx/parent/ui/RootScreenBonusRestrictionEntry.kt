/*
 * Renders the bonus-restriction screen for a navigation entry, reading childId, packageName and
 * mode from the entry's arguments and passing them along with the shared ParentViewModel.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.BonusRestrictionScreen

internal class RootScreenBonusRestrictionEntry(
    private val viewModel: ParentViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing childId becomes an empty string, while packageName and mode stay null when
        // absent.
        BonusRestrictionScreen(
            viewModel = viewModel,
            childId = entry.arguments?.getString("childId") ?: "",
            packageName = entry.arguments?.getString("packageName"),
            mode = entry.arguments?.getString("mode"),
            onBack = remember(viewModel, navController) {
                {
                    // Back calls closeBonusRestriction before popping the stack, and the lambda is
                    // remembered against both dependencies.
                    viewModel.closeBonusRestriction()
                    navController.popBackStack()
                }
            },
        )
    }
}
