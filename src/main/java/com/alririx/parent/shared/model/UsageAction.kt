package com.alririx.parent.shared.model

/**
 * Action taken by the device for usage rules, with its wire value ("pause" | "lock").
 */
enum class UsageAction(val wireValue: String) {
    /**
     * The fallback in fromWire; wire values must match exactly, including case.
     */
    PAUSE("pause"),
    LOCK("lock");

    companion object {
        /** Unknown or missing wire values fall back to PAUSE. */
        fun fromWire(value: String?): UsageAction = values().firstOrNull { it.wireValue == value } ?: PAUSE
    }
}
