/*
 * Adapts the help screen into a callable navigation destination whose only action pops the back
 * stack.
 */
package com.alririx.parent.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.alririx.parent.ui.screens.HelpScreen

class RootHelpRoute(private val navController: NavHostController) {
    /**
     * The animation scope and back-stack entry are accepted but not used.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = HelpScreen { navController.popBackStack() }
}
