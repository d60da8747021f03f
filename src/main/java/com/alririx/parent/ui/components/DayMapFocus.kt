package com.alririx.parent.ui.components

/**
 * A point the map should move to, at the given zoom.
 *
 * [nonce] differs per request so focusing the same point twice still recentres.
 */
data class DayMapFocus(
    val latitude: Double,
    val longitude: Double,
    val zoom: Float = 16f,
    val nonce: Long,
)
