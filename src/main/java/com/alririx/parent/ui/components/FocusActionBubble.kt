/*
 * Draws one action of the focus orbit from an OrbitSpec. orbitToneColor maps the spec's tone to a
 * fill colour, and FocusActionBubble paints the blob, the icon, the badges and the label. The
 * caller supplies the scale, whether this bubble is current, the alert flag and the count of other
 * children. The bubble keeps no state and reports taps only through onClick.
 */
package com.alririx.parent.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/** Fill colour of an orbit tone: the matching blob token, or the scrim. */
internal fun orbitToneColor(tone: OrbitTone, tokens: ThemeTokens): Color = when (tone) {
    OrbitTone.SKY -> tokens.blobSky.toComposeColor()
    OrbitTone.SUN -> tokens.blobSun.toComposeColor()
    OrbitTone.ROSE -> tokens.blobRose.toComposeColor()
    OrbitTone.MINT -> tokens.blobMint.toComposeColor()
    OrbitTone.LILAC -> tokens.blobLilac.toComposeColor()
    OrbitTone.PEACH -> tokens.blobPeach.toComposeColor()
    // The scrim tone is passed through soft(0.72f), while the six blob tones use their tokens as
    // they are.
    OrbitTone.SCRIM -> tokens.scrim.toComposeColor().soft(0.72f)
}

/**
 * One action of the focus orbit: a tinted blob (an oval plus a smaller lobe, each turned by the
 * spec) with the icon on it and the label below, scaled by bubbleScale. The bubble at the top of
 * the orbit gets a primary ring; the alerts dot and the other-children count are drawn on the
 * blob's corner.
 */
@Composable
internal fun FocusActionBubble(
    spec: OrbitSpec,
    label: String,
    bubbleScale: Float,
    isCurrent: Boolean,
    hasAlerts: Boolean,
    otherChildren: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = LocalMascotTokens.current
    val fill = orbitToneColor(spec.tone, t)
    // Only the scrim tone is dark, so only it takes the light ink.
    val ink = if (spec.tone == OrbitTone.SCRIM) t.onPrimary.toComposeColor() else t.textPrimary.toComposeColor()
    val ring = t.primary.toComposeColor()
    // Scale goes through graphicsLayer, so it changes only how the bubble is drawn, not the space
    // it takes in layout. At bubbleScale 0.8, the column still occupies its full unscaled size
    // around a smaller drawing.
    Column(
        modifier
            .graphicsLayer(scaleX = bubbleScale, scaleY = bubbleScale)
            .clickable(role = Role.Button, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The blob box is blobW by blobH dp taken from the spec. The icon and both badges align
        // inside this box, not over the label.
        Box(Modifier.size(spec.blobW.dp, spec.blobH.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                // The lobe is drawn first, so the main oval covers the part where they overlap.
                // Before rotation, its radius is 0.3 of the smaller side and its centre sits at
                // 80% of the width and half the height; for a 60 by 50 box, that is radius 15 at
                // (48, 25). DrawScope.rotate turns about the canvas centre by default.
                rotate(spec.lobeRotation) {
                    drawCircle(fill.soft(0.55f), radius = size.minDimension * 0.3f, center = Offset(size.width * 0.8f, size.height * 0.5f))
                }
                rotate(spec.blobRotation) {
                    drawOval(fill)
                    // The current ring is stroked inside the same rotation as the oval, so it
                    // follows the oval's tilt.
                    if (isCurrent) drawOval(ring, style = Stroke(width = 2.dp.toPx()))
                }
            }
            Icon(spec.icon, contentDescription = null, modifier = Modifier.size(spec.iconSize.dp), tint = ink)
            // The 12 dp surface disc is padded by 2 dp before the danger fill, which leaves an 8
            // dp danger dot with a surface-coloured rim.
            if (hasAlerts) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(12.dp)
                        .background(t.surface.toComposeColor(), CircleShape)
                        .padding(2.dp)
                        .background(t.danger.toComposeColor(), CircleShape),
                )
            }
            // Only the bubble keyed "others" shows the count, and only when the count is above
            // zero. It shares the top-end corner with the alerts dot and is drawn later, so the
            // pill covers the dot when both show.
            if (spec.key == "others" && otherChildren > 0) {
                TonePill(
                    text = "+$otherChildren",
                    color = t.primary.toComposeColor(),
                    contentColor = t.onPrimary.toComposeColor(),
                    modifier = Modifier.align(Alignment.TopEnd),
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // The label is capped at 96 dp and one line, so long text ellipsizes instead of widening
        // the bubble.
        Text(
            label,
            modifier = Modifier.widthIn(max = 96.dp),
            color = t.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
