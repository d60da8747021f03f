/*
 * Draws a rounded card with a circular icon badge beside a line of help text, taking every colour
 * from a ThemeTokens object via toComposeColor. The function is private and an extension on
 * LazyItemScope, so it can only be called from a lazy list item block in this file, though it uses
 * nothing from that scope.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

// Intro card shown as a list item: help icon in a circle next to the intro text.
@Composable
private fun LazyItemScope.HelpIntroItem(tokens: ThemeTokens) {
    // The fill and the border both derive from tokens.primary and differ only in the amount passed
    // to soft, 0.09 versus 0.2.
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = toComposeColor(tokens.primary).soft(0.09f),
        border = BorderStroke(1.dp, toComposeColor(tokens.primary).soft(0.2f)),
    ) {
        Row(
            Modifier.padding(15.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 48 dp circle filled with tokens.surface centres a 24 dp icon, leaving (48 − 24)
            // / 2 = 12 dp on each side.
            Box(
                Modifier
                    .size(48.dp)
                    .background(toComposeColor(tokens.surface), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // contentDescription is null, so accessibility services skip this icon and
                // announce only the text beside it.
                Icon(
                    Icons.Filled.HelpOutline,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = toComposeColor(tokens.primary),
                )
            }
            Spacer(Modifier.width(12.dp))
            // The text comes from string resources, so it follows the device locale, and it is
            // drawn in tokens.textSecondary.
            Text(
                stringResource(R.string.help_intro),
                style = MaterialTheme.typography.bodyMedium,
                color = toComposeColor(tokens.textSecondary),
            )
        }
    }
}
