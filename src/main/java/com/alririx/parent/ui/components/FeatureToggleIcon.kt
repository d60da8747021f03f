/*
 * Draws an 18dp icon: a minus glyph with the "hide" label when the feature list is open, or a plus
 * glyph with the "show" label when it is closed. The icon is tinted with the theme's primary text
 * color.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.icons.MascotIcons
import com.alririx.parent.ui.theme.toComposeColor

@Composable
internal fun FeatureToggleIcon(tokens: ThemeTokens, isOpen: Boolean) {
    Icon(
        imageVector = if (isOpen) MascotIcons.Minus else MascotIcons.Plus,
        contentDescription = stringResource(
            if (isOpen) R.string.home_features_hide else R.string.home_features_show
        ),
        modifier = Modifier.size(18.dp),
        tint = tokens.textPrimary.toComposeColor()
    )
}
