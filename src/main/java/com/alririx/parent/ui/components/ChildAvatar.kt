/*
 * Draws a cartoon child portrait on a Compose Canvas for one AvatarStyle, coloured partly from
 * ThemeTokens. palette picks the style's colours, then ChildAvatar paints layers back to front:
 * background, shirt, back hair, ears, head, the style's hair or glasses, then shared eyes, blush,
 * smile and sparks. Every position and size is a fraction of the canvas's shorter side, so the
 * drawing scales with the modifier's size. Later calls cover earlier ones, so reordering steps
 * changes what shows.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import com.alririx.parent.data.AvatarStyle
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.blobColors
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Background comes from the theme's blob colours, and shirt and accent from theme tokens, so they
 * follow the active theme, while skin, shadow and hair are fixed ARGB values.
 */
private fun palette(
    style: AvatarStyle,
    tokens: ThemeTokens,
): AvatarPalette {
    // Indexed 0 to 3 below, so blobColors must return at least four colours or the lookup throws.
    val blobs = blobColors(tokens)
    // This when is an expression with no else, so it must cover every AvatarStyle, and a new style
    // needs a branch here.
    return when (style) {
        AvatarStyle.LINA -> AvatarPalette(
            background = blobs[1],
            skin = Color(0xFFF6C9A8),
            skinShadow = Color(0xFFE5AE88),
            hair = Color(0xFF3B2A3A),
            shirt = tokens.primary.toComposeColor(),
            accent = tokens.accent.toComposeColor(),
        )
        AvatarStyle.ADAM -> AvatarPalette(
            background = blobs[0],
            skin = Color(0xFFE8B58C),
            skinShadow = Color(0xFFD29A70),
            hair = Color(0xFF2E2A24),
            shirt = tokens.secondary.toComposeColor(),
            accent = tokens.primary.toComposeColor(),
        )
        AvatarStyle.SARA -> AvatarPalette(
            background = blobs[2],
            skin = Color(0xFFF4C7A0),
            skinShadow = Color(0xFFDFA87C),
            hair = Color(0xFF8A5230),
            shirt = tokens.accent.toComposeColor(),
            accent = tokens.secondary.toComposeColor(),
        )
        AvatarStyle.YOUSSEF -> AvatarPalette(
            background = blobs[3],
            skin = Color(0xFFC98E63),
            skinShadow = Color(0xFFAE7550),
            hair = Color(0xFF211A16),
            shirt = tokens.primary.toComposeColor(),
            accent = tokens.secondary.toComposeColor(),
        )
    }
}

/**
 * Vector child avatar drawn with Canvas primitives (no SVG, no external assets). Four authored
 * styles: Lina, Adam, Sara, Youssef.
 */
@Composable
fun ChildAvatar(
    style: AvatarStyle,
    tokens: ThemeTokens,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // A label is attached only when a description is given; with null the plain Modifier adds
    // nothing to the chain.
    val semantics = if (contentDescription != null) {
        Modifier.semantics { this.contentDescription = contentDescription }
    } else {
        Modifier
    }
    val p = palette(style, tokens)
    // Clipping trims shapes that run past the outline, such as the shirt, whose rectangle spans
    // 0.78s to 1.14s vertically; at s = 100 everything below y = 100 is cut.
    Canvas(modifier.clip(CircleShape).then(semantics)) {
        // All coordinates are measured from the top-left corner, so on a 100 by 60 canvas s is 60
        // and the portrait fills the left 60 by 60 square, with its background centred at (30,
        // 30).
        val s = size.minDimension
        val ink = Color(0xFF2B2140)

        drawCircle(p.background, radius = s / 2f, center = Offset(s / 2f, s / 2f))

        // Soft backdrop wash + highlight for glass depth.
        drawCircle(Color.White.copy(alpha = 0.22f), radius = s * 0.20f, center = Offset(s * 0.20f, s * 0.20f))
        drawCircle(Color.White.copy(alpha = 0.16f), radius = s * 0.080f, center = Offset(s * 0.84f, s * 0.72f))

        // Shoulders / shirt.
        drawRoundRect(
            color = p.shirt,
            topLeft = Offset(s * 0.14f, s * 0.78f),
            size = Size(s * 0.72f, s * 0.36f),
            cornerRadius = CornerRadius(s * 0.20f, s * 0.20f),
        )
        // Collar shadow.
        drawCircle(color = p.skinShadow, radius = s * 0.095f, center = Offset(s * 0.50f, s * 0.77f))

        // Back hair.
        drawCircle(color = p.hair, radius = s * 0.315f, center = Offset(s * 0.50f, s * 0.47f))

        // Ears.
        drawCircle(color = p.skinShadow, radius = s * 0.058f, center = Offset(s * 0.205f, s * 0.55f))
        // Ears sit at 0.5s ± 0.295s and are drawn before the head, so the head oval, spanning x
        // 0.255s to 0.745s, covers their inner edges.
        drawCircle(color = p.skinShadow, radius = s * 0.058f, center = Offset(s * 0.795f, s * 0.55f))

        // Head.
        drawOval(
            color = p.skin,
            topLeft = Offset(s * 0.255f, s * 0.335f),
            size = Size(s * 0.49f, s * 0.390f),
        )

        // The style's hair or glasses go over the head but before the eyes, so the eyes stay on
        // top.
        when (style) {
            AvatarStyle.LINA -> { // soft curls
                drawOval(p.hair, topLeft = Offset(s * 0.235f, s * 0.285f), size = Size(s * 0.53f, s * 0.20f))
                // The side locks mirror each other: the left one ends at 0.195 + 0.075 = 0.27 of
                // s, and the right one ends at 0.805, which is 1 − 0.195.
                drawRoundRect(p.hair, topLeft = Offset(s * 0.195f, s * 0.410f), size = Size(s * 0.075f, s * 0.280f), cornerRadius = CornerRadius(s * 0.04f))
                drawRoundRect(p.hair, topLeft = Offset(s * 0.730f, s * 0.410f), size = Size(s * 0.075f, s * 0.280f), cornerRadius = CornerRadius(s * 0.04f))
                drawCircle(p.hair, radius = s * 0.105f, center = Offset(s * 0.190f, s * 0.300f))
                drawCircle(p.hair, radius = s * 0.105f, center = Offset(s * 0.810f, s * 0.300f))
                // The accent dots share the curl circles' centres.
                drawCircle(p.accent, radius = s * 0.032f, center = Offset(s * 0.190f, s * 0.300f))
                drawCircle(p.accent, radius = s * 0.032f, center = Offset(s * 0.810f, s * 0.300f))
                // Hair shine
                drawOval(Color.White.copy(alpha = 0.20f), topLeft = Offset(s * 0.320f, s * 0.310f), size = Size(s * 0.20f, s * 0.055f))
            }
            AvatarStyle.ADAM -> { // short textured
                drawOval(p.hair, topLeft = Offset(s * 0.255f, s * 0.275f), size = Size(s * 0.49f, s * 0.20f))
                drawOval(p.hair, topLeft = Offset(s * 0.520f, s * 0.285f), size = Size(s * 0.23f, s * 0.140f))
                drawCircle(p.hair, radius = s * 0.035f, center = Offset(s * 0.660f, s * 0.300f))
            }
            AvatarStyle.SARA -> { // puffy
                drawCircle(p.hair, radius = s * 0.135f, center = Offset(s * 0.220f, s * 0.300f))
                drawCircle(p.hair, radius = s * 0.135f, center = Offset(s * 0.780f, s * 0.300f))
                // Five overlapping puffs run along the top of the head: i = 0..4 gives centres at
                // 0.30s, 0.40s, 0.50s, 0.60s and 0.70s, all at height 0.35s.
                for (i in 0..4) {
                    val x = s * (0.30f + i * 0.10f)
                    drawCircle(p.hair, radius = s * 0.085f, center = Offset(x, s * 0.350f))
                }
                drawCircle(p.accent, radius = s * 0.045f, center = Offset(s * 0.220f, s * 0.245f))
                drawCircle(p.accent, radius = s * 0.045f, center = Offset(s * 0.780f, s * 0.245f))
            }
            AvatarStyle.YOUSSEF -> { // glasses
                drawOval(p.hair, topLeft = Offset(s * 0.250f, s * 0.285f), size = Size(s * 0.50f, s * 0.170f))
                // The lens frames span x 0.325s to 0.465s and 0.535s to 0.675s, mirrored about the
                // centre.
                drawRoundRect(
                    ink.copy(alpha = 0.85f), topLeft = Offset(s * 0.325f, s * 0.495f),
                    size = Size(s * 0.140f, s * 0.090f), cornerRadius = CornerRadius(s * 0.045f),
                    style = Stroke(width = s * 0.018f),
                )
                drawRoundRect(
                    ink.copy(alpha = 0.85f), topLeft = Offset(s * 0.535f, s * 0.495f),
                    size = Size(s * 0.140f, s * 0.090f), cornerRadius = CornerRadius(s * 0.045f),
                    style = Stroke(width = s * 0.018f),
                )
                // The bridge joins the inner lens edges at y 0.535s, the vertical middle of each
                // frame (0.495s + 0.090s / 2).
                drawLine(ink.copy(alpha = 0.85f), Offset(s * 0.465f, s * 0.535f), Offset(s * 0.535f, s * 0.535f), strokeWidth = s * 0.014f)
            }
        }

        // Eyes (shared).
        drawCircle(ink, radius = s * 0.026f, center = Offset(s * 0.425f, s * 0.525f))
        // Both eyes fall inside the lens frames, so for the glasses style they show through the
        // lenses.
        drawCircle(ink, radius = s * 0.026f, center = Offset(s * 0.575f, s * 0.525f))
        drawCircle(Color.White, radius = s * 0.008f, center = Offset(s * 0.433f, s * 0.517f))
        drawCircle(Color.White, radius = s * 0.008f, center = Offset(s * 0.583f, s * 0.517f))

        // Blush.
        drawCircle(tokens.primary.toComposeColor().copy(alpha = 0.30f), radius = s * 0.042f, center = Offset(s * 0.340f, s * 0.605f))
        // Blush always uses the theme's primary colour at 30 percent alpha, whatever the style.
        drawCircle(tokens.primary.toComposeColor().copy(alpha = 0.30f), radius = s * 0.042f, center = Offset(s * 0.660f, s * 0.605f))

        // Smile.
        drawArc(
            color = ink,
            startAngle = 18f, sweepAngle = 144f, useCenter = false,
            topLeft = Offset(s * 0.425f, s * 0.565f), size = Size(s * 0.15f, s * 0.10f),
            style = Stroke(width = s * 0.022f, cap = StrokeCap.Round),
        )

        // Gloss spark.
        drawCircle(Color.White.copy(alpha = 0.75f), radius = s * 0.018f, center = Offset(s * 0.830f, s * 0.170f))
        drawCircle(Color.White.copy(alpha = 0.55f), radius = s * 0.012f, center = Offset(s * 0.890f, s * 0.230f))
    }
}
