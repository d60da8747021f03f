package com.alririx.parent.shared.model

/** Validation errors for a usage-limits edit. */
enum class UsageLimitsError {
    /**
     * Reordering these constants changes their ordinal values and natural ordering.
     */
    GLOBAL_MINUTES_RANGE,
    GLOBAL_MESSAGE_BLANK,
    DAY_MINUTES_RANGE,
    APP_MINUTES_RANGE,
    APP_PACKAGE_BLANK,
    DUPLICATE_APP,
    TOO_MANY_APPS,
}
