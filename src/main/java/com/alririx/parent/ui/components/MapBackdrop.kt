/*
 * Draws an animated, stylized city map as a backdrop, using only theme token colors. MapBackdrop
 * animates a zoom level and a focus point whenever focused changes. It then shifts and scales the
 * canvas and calls drawMap inside that transform. drawMap paints in layers, from the base color
 * and water up through glow overlays. The top and bottom edge fade is drawn after the transform,
 * so it stays fixed on screen while the map moves.
 */
package com.alririx.parent.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp

import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

@Composable
fun MapBackdrop(
  tokens: ThemeTokens,
  focused: Boolean,
  focusX: Float,
  focusY: Float,
  ghostPins: List<GhostPin>,
  modifier: Modifier = Modifier,
) {
  // The zoom, targetX and targetY animations share the same 780 ms easing, so the zoom and the pan
  // move together and finish together.
  val zoom by animateFloatAsState(
    targetValue = if (focused) 1.34f else 1f,
    animationSpec = tween(780, easing = FastOutSlowInEasing),
    label = "mapZoom",
  )
  // Unfocused, the target returns to the centre (.5), so focusX and focusY only matter while
  // focused is true.
  val targetX by animateFloatAsState(
    targetValue = if (focused) focusX else .5f,
    animationSpec = tween(780, easing = FastOutSlowInEasing),
    label = "mapX",
  )
  val targetY by animateFloatAsState(
    targetValue = if (focused) focusY else .5f,
    animationSpec = tween(780, easing = FastOutSlowInEasing),
    label = "mapY",
  )
  Canvas(modifier = modifier) {
    val w = size.width
    val h = size.height
    // With targetX .7 and w 1000, translateX is -200 px, which shifts the map left to bring the
    // focus area toward the middle. Unfocused, translateY is (.43 - .5) * h, so the map sits 7% of
    // its height higher even at rest.
    val translateX = (.5f - targetX) * w
    val translateY = (.43f - targetY) * h
    withTransform({
      translate(translateX, translateY)
      // Scaling pivots on the same (.5, .43) anchor used by the pan, the white glow and the
      // outline ring.
      scale(zoom, zoom, Offset(w * .5f, h * .43f))
    }) {
      // Ghost pins are drawn only in the focused state.
      drawMap(tokens, w, h, if (focused) ghostPins else emptyList())
    }

    // Fade the map into the background at the top and bottom edges.
    drawRect(
      Brush.verticalGradient(
        0f to tokens.background.toComposeColor().copy(alpha = .97f),
        .11f to tokens.background.toComposeColor().copy(alpha = .9f),
        .24f to tokens.background.toComposeColor().copy(alpha = .48f),
        .42f to Color.Transparent,
        .66f to Color.Transparent,
        .84f to tokens.background.toComposeColor().copy(alpha = .52f),
        1f to tokens.background.toComposeColor().copy(alpha = .96f),
      )
    )
  }
}

/**
 * Every coordinate is a fraction of w and h, so the same layout stretches to any canvas size.
 * Later draw calls paint over earlier ones.
 */
private fun DrawScope.drawMap(tokens: ThemeTokens, w: Float, h: Float, ghostPins: List<GhostPin>) {
  val bg = tokens.mapBackground.toComposeColor()
  val road = tokens.mapRoad.toComposeColor()
  val water = tokens.mapWater.toComposeColor()
  val park = tokens.mapPark.toComposeColor()
  val block = tokens.mapBlock.toComposeColor()
  val outline = tokens.outline.toComposeColor()
  val accent = tokens.primary.toComposeColor()

  drawRect(bg)
  // The river's closing points lie outside the canvas (x 1.08w, y -.05h), so the filled shape runs
  // off the top and right edges with no visible border.
  val river = Path().apply {
    moveTo(w * .80f, -h * .05f)
    cubicTo(w * .68f, h * .10f, w * .94f, h * .22f, w * .82f, h * .36f)
    cubicTo(w * .72f, h * .48f, w * 1.02f, h * .56f, w * .88f, h * .72f)
    lineTo(w * 1.08f, h * .72f)
    lineTo(w * 1.08f, -h * .05f)
    close()
  }
  drawPath(river, water.copy(alpha = .85f))
  drawOval(water.copy(alpha = .62f), Offset(-w * .12f, h * .88f), Size(w * .42f, h * .20f))
  drawOval(park, Offset(w * .02f, h * .62f), Size(w * .27f, h * .18f))
  drawOval(park.copy(alpha = .90f), Offset(w * .72f, h * .06f), Size(w * .20f, h * .12f))
  drawOval(park.copy(alpha = .82f), Offset(w * .58f, h * .80f), Size(w * .18f, h * .12f))

  val cols = 5
  val rows = 8
  val cellW = w / cols
  val cellH = h / rows
  for (r in 0 until rows) {
    for (c in 0 until cols) {
      // The inset varies from block to block but stays the same every frame. For r = 1 and c = 2,
      // (7 + 6) % 5 = 3, which gives .024 of the cell.
      val inset = ((r * 7 + c * 3) % 5) * .008f
      drawRoundRect(
        color = block,
        topLeft = Offset(c * cellW + cellW * (.1f + inset), r * cellH + cellH * (.12f + inset)),
        size = Size(cellW * (.56f + ((r + c) % 3) * .06f), cellH * (.44f + ((r * 2 + c) % 3) * .05f)),
        cornerRadius = CornerRadius(cellW * .12f, cellW * .12f),
      )
    }
  }

  // Each road runs 4% past both edges, so its rounded caps fall off screen. A thin dashed line in
  // the base color is drawn over it as a centre marking.
  val horizontals = listOf(.17f, .40f, .63f, .86f)
  val verticals = listOf(.24f, .52f, .80f)
  horizontals.forEach { y ->
    drawLine(road, Offset(-w * .04f, h * y), Offset(w * 1.04f, h * y), 18.dp.toPx(), cap = StrokeCap.Round)
    drawLine(bg.copy(alpha = .65f), Offset(0f, h * y), Offset(w, h * y), 1.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 14f)))
  }
  verticals.forEach { x ->
    drawLine(road, Offset(w * x, -h * .04f), Offset(w * x, h * 1.04f), 18.dp.toPx(), cap = StrokeCap.Round)
    drawLine(bg.copy(alpha = .65f), Offset(w * x, 0f), Offset(w * x, h), 1.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 14f)))
  }

  // The route starts at (.30, .34) and ends at (.74, .86). A warning-colored circle marks the
  // start and an accent-colored circle marks the end.
  val route = Path().apply {
    moveTo(w * .30f, h * .34f)
    cubicTo(w * .40f, h * .46f, w * .46f, h * .58f, w * .60f, h * .70f)
    cubicTo(w * .66f, h * .76f, w * .71f, h * .80f, w * .74f, h * .86f)
  }
  drawPath(route, accent.copy(alpha = .55f), style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 8.dp.toPx()))))
  drawCircle(accent.copy(alpha = .16f), 26.dp.toPx(), Offset(w * .74f, h * .86f))
  drawCircle(tokens.warning.toComposeColor().copy(alpha = .18f), 22.dp.toPx(), Offset(w * .30f, h * .34f))

  ghostPins.forEach { pin ->
    val center = Offset(pin.x * w, pin.y * h)
    drawCircle(pin.color.copy(alpha = .26f), 26.dp.toPx(), center)
    drawCircle(Color.White.copy(alpha = .30f), 26.dp.toPx(), center, style = Stroke(2.dp.toPx()))
  }
  // These last layers sit above everything else: a faint base-color wash, a white glow around the
  // anchor, and an outline ring with a radius of half the width.
  drawRect(bg.copy(alpha = .10f))
  drawRect(
    brush = Brush.radialGradient(
      colors = listOf(Color.White.copy(alpha = .22f), Color.Transparent),
      center = Offset(w * .50f, h * .43f),
      radius = w * .70f,
    )
  )
  drawCircle(outline.copy(alpha = .08f), w * .50f, Offset(w * .50f, h * .43f), style = Stroke(1.dp.toPx()))
}
