package com.alririx.parent.shared.theme

import kotlinx.serialization.Serializable

/**
 * Versioned theme token catalog, keyed by theme id.
 */
@Serializable
data class ThemeCatalog(
    val version: Int = 1,
    val themes: Map<String, ThemeTokens>
)
