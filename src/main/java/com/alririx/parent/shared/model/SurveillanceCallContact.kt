package com.alririx.parent.shared.model

/**
 * Aggregated call activity for a single phone number.
 */
data class SurveillanceCallContact(
    val contactName: String,
    /**
     * Phone number as it appears on the calls.
     */
    val number: String,
    val calls: Int,
    val missed: Int,
    val totalDurationSeconds: Int,
    val firstCallAt: String?,
    val lastCallAt: String?,
    val isUnknown: Boolean,
) {
    /**
     * A blank name falls back to the trimmed number.
     */
    val displayName: String
        get() = contactName.trim().ifBlank { number.trim() }

    /**
     * A blank number is not treated as unknown here, unlike SurveillanceCall.
     */
    val displayNumber: String
        get() = number.trim()

    /**
     * True when the contact is flagged [isUnknown] or has a blank name.
     */
    val isUnknownCaller: Boolean
        get() = isUnknown || contactName.isBlank()
}
