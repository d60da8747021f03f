package com.alririx.parent.ui.components

/**
 * Which event layers the day map draws. Every layer defaults on except offers.
 */
data class DayLayerVisibility(
    val trips: Boolean = true,
    val stops: Boolean = true,
    val places: Boolean = true,
    val perimeters: Boolean = true,
    val offers: Boolean = false,
)
