package com.alririx.parent.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Acknowledged presentation for a control action: the tint, icon, title and
 * body shown on the tile.
 */
internal data class AckContent(
    val tint: Color,
    val icon: ImageVector,
    val title: String,
    val body: String,
)
