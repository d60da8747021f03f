package com.alririx.parent.ui.components

/** Маркер ребёнка на карте дня: позиция, цвет и признак обрыва. */
data class DayTimeMarker(
    val childId: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val color: Int,
    val gap: Boolean = false
)
