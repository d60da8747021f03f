package com.alririx.parent.ui.components

import androidx.compose.ui.graphics.Color

/** Ghost pin: position and colour. */
data class GhostPin(val x: Float, val y: Float, val color: Color)
