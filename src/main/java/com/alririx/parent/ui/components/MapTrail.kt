/*
 * Holds one child's trail points and the color used to draw them.
 */
package com.alririx.parent.ui.components

import androidx.annotation.ColorInt

internal data class MapTrail(
    val childId: String,
    val points: List<MapTrailPoint>,
    @ColorInt val color: Int
)
