package com.alririx.parent.shared.model

data class SurveillanceCall(
    val id: String,
    val clientEventId: String,
    val contactName: String,
    val number: String,
    val callType: String,
    val direction: String,
    val durationSeconds: Int,
    val occurredAt: String?,
    val simSlot: Int? = null,
    val isNewContact: Boolean = false,
) {
    /**
     * Blank names fall back to the trimmed number.
     */
    val displayName: String
        get() = contactName.trim().ifBlank { number.trim() }

    val displayNumber: String
        get() = number.trim()

    /**
     * A blank number counts as masked, which makes the caller unknown.
     */
    val isMasked: Boolean
        get() = number.isBlank()

    val isUnknownCaller: Boolean
        get() = isMasked || isNewContact
}
