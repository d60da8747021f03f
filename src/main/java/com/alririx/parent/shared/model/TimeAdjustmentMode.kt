/*
 * Maps each adjustment mode to and from its string wire value.
 */
package com.alririx.parent.shared.model

enum class TimeAdjustmentMode(val wireValue: String) {
    BONUS("bonus"),
    RESTRICTION("restriction");

    companion object {
        fun fromWire(value: String?): TimeAdjustmentMode {
            // Null or unmatched values fall back to BONUS instead of throwing.
            return entries.firstOrNull { it.wireValue == value } ?: BONUS
        }
    }
}
