/*
 * Immutable data class holding one entry's key, label resource ID, icon, tone, scale factor, blob
 * sizes and rotations, and icon size.
 */
package com.alririx.parent.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

internal data class OrbitSpec(
    val key: String,
    val labelRes: Int,
    val icon: ImageVector,
    val tone: OrbitTone,
    val factor: Float,
    val blobW: Float,
    val blobH: Float,
    val blobRotation: Float,
    val lobeRotation: Float,
    val iconSize: Float
)
