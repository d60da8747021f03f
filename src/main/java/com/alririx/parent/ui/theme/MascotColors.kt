package com.alririx.parent.ui.theme

import androidx.compose.ui.graphics.Color

import com.alririx.parent.shared.theme.ThemeTokens

/**
 * Colour helpers for the hex strings of ThemeTokens. Each helper also has a plain function form,
 * because some callers write `toComposeColor(hex)` and `soft(color, alpha)`; the function forms
 * carry their own JVM names so they do not clash with the extensions.
 */

/** Parses "#RRGGBB" (opaque) or "#AARRGGBB"; anything else throws IllegalArgumentException. */
fun String.toComposeColor(): Color {
    val hex = removePrefix("#")
    require(hex.length == 6 || hex.length == 8) { "Not a #RRGGBB or #AARRGGBB colour: $this" }
    val value = hex.toLong(16)
    return Color(if (hex.length == 6) value or 0xFF000000L else value)
}

@JvmName("toComposeColorOf")
fun toComposeColor(hex: String): Color = hex.toComposeColor()

/** The same colour at the given alpha, for soft tints such as `x.soft(0.14f).compositeOver(bg)`. */
fun Color.soft(alpha: Float): Color = copy(alpha = alpha)

@JvmName("softOf")
fun soft(color: Color, alpha: Float): Color = color.soft(alpha)

/** The six blob colours in token order: sun, sky, rose, mint, lilac, peach. */
fun blobColors(tokens: ThemeTokens): List<Color> = listOf(
    tokens.blobSun.toComposeColor(),
    tokens.blobSky.toComposeColor(),
    tokens.blobRose.toComposeColor(),
    tokens.blobMint.toComposeColor(),
    tokens.blobLilac.toComposeColor(),
    tokens.blobPeach.toComposeColor(),
)
