/*
 * Creates the 24 by 24 dp vectors for the mascot icon set, with a 24-unit viewport so each path
 * coordinate equals one dp, and adds two path helpers that icon blocks call on the builder.
 * strokeIcon and solidIcon build the same way. Whether an icon comes out outlined or filled
 * depends only on which of outline or fill its block calls, and a block may call both.
 */
package com.alririx.parent.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

internal fun strokeIcon(name: String, block: ImageVector.Builder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .apply(block)
        .build()

internal fun solidIcon(name: String, block: ImageVector.Builder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .apply(block)
        .build()

/**
 * Adds a black stroke with no fill. Round caps and joins keep open ends and corners soft, and the
 * width is in viewport units.
 */
internal fun ImageVector.Builder.outline(pathData: String, strokeWidth: Float = 1.8f) {
    addPath(
        pathData = addPathNodes(pathData),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = strokeWidth,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
    )
}

/**
 * Adds a black fill with no stroke. With evenOdd set, a subpath inside another is cut out as a
 * hole; otherwise NonZero winding decides what is filled.
 */
internal fun ImageVector.Builder.fill(
    pathData: String,
    alpha: Float = 1f,
    evenOdd: Boolean = false,
) {
    addPath(
        pathData = addPathNodes(pathData),
        fill = SolidColor(Color.Black),
        fillAlpha = alpha,
        pathFillType = if (evenOdd) PathFillType.EvenOdd else PathFillType.NonZero,
    )
}
