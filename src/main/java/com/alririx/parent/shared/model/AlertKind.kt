/*
 * Pairs each alert type with the string the server uses for it; fromWire turns received strings
 * back into constants and never throws.
 */
package com.alririx.parent.shared.model

/** Alert types with their server-side value. */
enum class AlertKind(val wireValue: String) {
    GEOFENCE_ENTERED("geofence_entered"),
    GEOFENCE_EXITED("geofence_exited"),
    LATE_ARRIVAL("late_arrival"),
    NO_NEWS("no_news"),
    LOW_BATTERY("low_battery"),
    ROUTE_DEVIATION("route_deviation"),
    SOS("sos"),
    DEVICE_POWER("device_power"),
    APP_INSTALLED("app_installed"),
    APP_UNINSTALLED("app_uninstalled"),
    UNKNOWN("unknown");

    companion object {
        /**
         * The match on wireValue is exact and case-sensitive: "sos" gives SOS, while "SOS", null
         * or any unlisted string gives UNKNOWN.
         */
        fun fromWire(value: String?): AlertKind =
            entries.firstOrNull { it.wireValue == value } ?: UNKNOWN
    }
}
