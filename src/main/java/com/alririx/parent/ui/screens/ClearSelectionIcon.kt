/*
 * Draws a fixed-size close icon tinted with the theme's secondary text color, with its
 * accessibility label taken from the directory_clear_selection string resource.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
internal fun ClearSelectionIcon(tokens: ThemeTokens) {
    // The icon has no click handler, so the caller must wrap it to make it respond to taps; the
    // 18.dp size stays the same whatever the container's size.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.directory_clear_selection),
        modifier = Modifier.size(18.dp),
        tint = tokens.textSecondary.toComposeColor(),
    )
}
