package com.alririx.parent.ui.screens

/**
 * Equality covers all three fields, so start true and false give distinct targets.
 */
private data class PresetTimeTarget(
    val day: Int,
    val rangeIndex: Int,
    val start: Boolean
)
