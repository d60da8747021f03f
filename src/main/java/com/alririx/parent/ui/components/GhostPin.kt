package com.alririx.parent.ui.components

import androidx.compose.ui.graphics.Color

/** Пин-призрак: позиция и цвет. */
data class GhostPin(val x: Float, val y: Float, val color: Color)
