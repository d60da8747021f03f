/*
 * Four kinds of place-form error: name, coordinates, radius and schedule.
 */
package com.alririx.parent.ui.screens

internal enum class PlaceFormError { NAME, COORDINATES, RADIUS, SCHEDULE }
