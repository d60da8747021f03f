/*
 * Maps geofence transitions to and from wire strings.
 */
package com.alririx.parent.shared.model

enum class GeofenceTransition(val wireValue: String) {
    ENTERED("entered"),
    EXITED("exited"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Null or unmatched values yield UNKNOWN.
         */
        fun fromWire(value: String?): GeofenceTransition = entries.firstOrNull { it.wireValue == value } ?: UNKNOWN
    }
}
