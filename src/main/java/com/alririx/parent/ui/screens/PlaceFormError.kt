package com.alririx.parent.ui.screens

/**
 * One value per form section that can fail validation.
 */
private enum class PlaceFormError { NAME, COORDINATES, RADIUS, SCHEDULE }
