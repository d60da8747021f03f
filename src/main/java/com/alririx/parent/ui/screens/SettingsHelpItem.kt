/*
 * Wraps SettingsHelpContent in the same rounded, bordered surface that SettingsFamilyPlanItem
 * uses, so both cards look alike.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

internal class SettingsHelpItem(
    private val tokens: ThemeTokens,
    private val onOpenHelp: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = tokens.surface.toComposeColor(),
            border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f))
        ) {
            // A new SettingsHelpContent is built on every composition and invoked at once; it
            // holds only the tokens and callback.
            SettingsHelpContent(tokens, onOpenHelp)()
        }
    }
}
