package com.alririx.parent.ui.components

/** Caller-driven camera move. */
data class PlaceMapFocus(
    val latitude: Double,
    val longitude: Double,
    val zoom: Float = 16.5f,
    /**
     * Fraction of the map height at which [latitude] lands on screen —
     * 0.5 (the default) is centered framing.
     */
    val screenTargetFraction: Float = 0.5f,
    val nonce: Long,
)
