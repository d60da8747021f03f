/*
 * Models one SMS or MMS event and derives display and classification flags from its raw strings.
 */
package com.alririx.parent.shared.model

data class SurveillanceSmsMessage(
    val id: String,
    val clientEventId: String,
    val contactName: String,
    val address: String,
    val direction: String,
    val messageType: String,
    val body: String,
    val hasMedia: Boolean = false,
    val occurredAt: String?,
    val isNewSender: Boolean = false,
) {
    /**
     * A blank contact name falls back to the trimmed address.
     */
    val displayName: String
        get() = contactName.trim().ifBlank { address.trim() }

    val displayAddress: String
        get() = address.trim()

    val isMasked: Boolean
        get() = address.isBlank()

    val isIncoming: Boolean
        get() = direction == "in"

    /**
     * Any messageType starting with "mms_" counts as MMS.
     */
    val isMms: Boolean
        get() = messageType.startsWith("mms_")

    /**
     * A blank address or the isNewSender flag makes the sender unknown.
     */
    val isUnknownSender: Boolean
        get() = isMasked || isNewSender
}
