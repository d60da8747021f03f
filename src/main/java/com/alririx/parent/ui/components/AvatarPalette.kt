package com.alririx.parent.ui.components

import androidx.compose.ui.graphics.Color

/** Avatar colour palette: background, skin, skin shadow, hair, shirt and accent. */
internal data class AvatarPalette(
    val background: Color,
    val skin: Color,
    val skinShadow: Color,
    val hair: Color,
    val shirt: Color,
    val accent: Color,
)
