package com.alririx.parent.ui.components

/** Пин ребёнка на карте: координаты, цвет и признак выбора. */
data class MapPin(
    val childId: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val color: Int,
    val selected: Boolean
)
