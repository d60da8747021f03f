package com.alririx.parent.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * titleRes and bodyRes must be string resource ids. planKey stays null unless it is given.
 */
private data class FeatureInfo(
    val key: String,
    @androidx.annotation.StringRes val titleRes: Int,
    @androidx.annotation.StringRes val bodyRes: Int,
    val icon: ImageVector,
    val requirements: List<Int>,
    val planKey: String? = null
)
