/*
 * Draws the family-and-plan card of a settings list. The card is a rounded, bordered surface
 * coloured from the theme tokens, with a semibold heading above the SettingsFamilyPlanContent
 * block. The three callbacks are stored at construction and only passed on to that block.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

internal class SettingsFamilyPlanItem(
    private val tokens: ThemeTokens,
    private val onOpenFamily: () -> Unit,
    private val onOpenPlan: () -> Unit,
    private val onOpenHelp: () -> Unit,
) {
    /**
     * Because this is an operator extension on LazyItemScope, it can be invoked only where a
     * lazy-list item scope is the receiver, such as inside an item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = tokens.surface.toComposeColor(),
            border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f))
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    stringResource(R.string.settings_family_plan),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(10.dp))
                // The callbacks are passed by position, so this order (family, plan, help) must
                // match SettingsFamilyPlanContent's parameter order.
                SettingsFamilyPlanContent(onOpenFamily, onOpenPlan, onOpenHelp)
            }
        }
    }
}
