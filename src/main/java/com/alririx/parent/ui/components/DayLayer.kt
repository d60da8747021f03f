/*
 * Declares the five DayLayer values: trips, stops, places, perimeters and offers.
 */
package com.alririx.parent.ui.components

enum class DayLayer { TRIPS, STOPS, PLACES, PERIMETERS, OFFERS }
