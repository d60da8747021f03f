package com.alririx.parent.ui.components

/** A child's marker on the day map: position, colour and gap flag. */
data class DayTimeMarker(
    val childId: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val color: Int,
    val gap: Boolean = false
)
