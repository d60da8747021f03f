package com.alririx.parent.ui.components

/** A child's pin on the map: coordinates, colour and selected flag. */
data class MapPin(
    val childId: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val color: Int,
    val selected: Boolean
)
