/*
 * Draws a small 18dp filled delete icon, tinted with the theme's danger color and labeled with a
 * localized description for accessibility.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
private fun CustomScheduleSlotRowDeleteIcon(tokens: ThemeTokens) {
    // The description comes from a string resource, so screen readers announce it in the device
    // language, and the danger tint is converted from the theme token to a Compose color.
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.security_schedule_delete),
        modifier = Modifier.size(18.dp),
        tint = tokens.danger.toComposeColor(),
    )
}
