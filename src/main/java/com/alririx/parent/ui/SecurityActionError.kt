package com.alririx.parent.ui

/**
 * Typed, user-facing failure for an action such as saving settings.
 */
enum class SecurityActionError {
    /**
     * Reordering or renaming entries changes their ordinal and name values.
     */
    PASSWORD,
    INVALID_INPUT,
    RATE_LIMITED,
    NETWORK,
    SERVER,
    SESSION,
    UNKNOWN,
}
