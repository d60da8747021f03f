package com.alririx.parent.shared.model

/**
 * Current inside/outside state of a geofence.
 * - INSIDE: the device is inside the fence
 * - OUTSIDE: the device is outside the fence
 * - UNKNOWN: state is unknown or the wire value is not recognized
 */
public enum class GeofenceState(public val wireValue: String) {
    INSIDE("inside"),
    OUTSIDE("outside"),
    UNKNOWN("unknown");

    public companion object {
        /**
         * Matching is exact and case-sensitive; null or any unlisted string yields UNKNOWN rather
         * than throwing.
         */
        public fun fromWire(value: String?): GeofenceState =
            entries.firstOrNull { it.wireValue == value } ?: UNKNOWN
    }
}
