package com.alririx.parent.shared.format

import kotlin.math.abs
import kotlin.math.round

/**
 * Pure display formatting, with no platform dependency: produces human-readable strings
 * ("il y a 24 min") from values already computed.
 */
object Formatting {

    /** "7 ans" / "Moins d'un an" / null if the year is missing or in the future. */
    fun childAge(birthYear: Int?, currentYear: Int): String? {
        if (birthYear == null) return null
        // Plain year difference that ignores the birth month.
        val age = currentYear - birthYear
        return when {
            age < 0 -> null
            age == 0 -> "Moins d'un an"
            age == 1 -> "1 an"
            else -> "$age ans"
        }
    }

    fun battery(percent: Int?): String =
        if (percent != null) "$percent %" else "Batterie inconnue"

    /** "À l'instant" / "Il y a 24 min" / "Il y a 2 h" / "Il y a 3 j". Handles future timestamps. */
    fun freshness(minutes: Long?): String {
        if (minutes == null) return "Position inconnue"
        // abs makes a future timestamp read as past: -5 gives "Il y a 5 min".
        val m = abs(minutes)
        return when {
            m < 1 -> "À l'instant"
            m < 60 -> "Il y a $m min"
            m < 120 -> "Il y a 1 h"
            // Integer division truncates: 1439 min gives "23 h", and 2879 min gives "1 j".
            m < 1440 -> "Il y a ${m / 60} h"
            else -> "Il y a ${m / 1440} j"
        }
    }

    fun distance(meters: Double?): String {
        if (meters == null) return "Distance inconnue"
        // Below 1000 the meters are truncated, so 999.9 gives "999 m". Above that they are rounded
        // to one decimal, so 1234 gives "1.2 km".
        return if (meters < 1000) "${meters.toInt()} m"
        else "${round(meters / 100.0) / 10.0} km"
    }
}
