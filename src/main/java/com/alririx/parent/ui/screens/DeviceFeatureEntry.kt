package com.alririx.parent.ui.screens

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One device feature row; locked is false unless set.
 */
private data class DeviceFeatureEntry(
    val key: String,
    @param:StringRes val labelRes: Int,
    val icon: ImageVector,
    val locked: Boolean = false,
)
