package com.alririx.parent.ui.components

import androidx.compose.ui.graphics.Color

/** Paleta de colores del avatar: fondo, piel, sombra de la piel, pelo, camiseta y acento. */
internal data class AvatarPalette(
    val background: Color,
    val skin: Color,
    val skinShadow: Color,
    val hair: Color,
    val shirt: Color,
    val accent: Color,
)
