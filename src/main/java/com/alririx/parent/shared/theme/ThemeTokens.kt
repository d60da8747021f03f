package com.alririx.parent.shared.theme

import kotlinx.serialization.Serializable

/**
 * Named color slots of the app's visual theme. Each palette is one instance
 * of this class.
 */
@Serializable
data class ThemeTokens(
    val id: String,
    val label: String,

    // Core surfaces
    val background: String,
    val surface: String,
    val surfaceElevated: String,
    val primary: String,
    val onPrimary: String,
    val secondary: String,
    val accent: String,
    val textPrimary: String,
    val textSecondary: String,
    val outline: String,

    // Status
    val success: String,
    val warning: String,
    val danger: String,

    // Map
    val mapBackground: String,
    val mapRoad: String,
    val mapWater: String,
    val mapPark: String,
    val mapBlock: String,

    // HUD chrome
    val orbitSurface: String,
    val orbitBorder: String,
    val sheetSurface: String,
    val navSurface: String,
    val scrim: String,

    // Composition blobs
    val blobSun: String,
    val blobSky: String,
    val blobRose: String,
    val blobMint: String,
    val blobLilac: String,
    val blobPeach: String,
)
