/*
 * Maps wire severity strings to enum constants.
 */
package com.alririx.parent.shared.model

enum class AlertSeverity(val wireValue: String) {
    INFO("info"),
    WARNING("warning"),
    CRITICAL("critical"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null or unrecognised values return UNKNOWN.
         */
        fun fromWire(value: String?): AlertSeverity =
            entries.firstOrNull { it.wireValue == value } ?: UNKNOWN
    }
}
