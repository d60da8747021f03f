package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceSmsThread
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One SMS conversation summary; messages, incoming and outgoing are counts, not message lists.
 * Every field has a default, so missing keys decode as empty, zero, false or null.
 */
@Serializable
data class SurveillanceSmsThreadDto(
    @SerialName("contact_name") val contactName: String = "",
    val address: String = "",
    @SerialName("address_key") val addressKey: String? = null,
    val messages: Int = 0,
    val incoming: Int = 0,
    val outgoing: Int = 0,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    @SerialName("last_body_preview") val lastBodyPreview: String = "",
    @SerialName("has_media") val hasMedia: Boolean = false,
    @SerialName("is_unknown") val isUnknown: Boolean = false,
) {
    /**
     * A missing or null address_key falls back to the address, as in the domain model's default.
     */
    fun toDomain(): SurveillanceSmsThread = SurveillanceSmsThread(
        contactName = contactName,
        address = address,
        addressKey = addressKey ?: address,
        messages = messages,
        incoming = incoming,
        outgoing = outgoing,
        lastMessageAt = lastMessageAt,
        lastBodyPreview = lastBodyPreview,
        hasMedia = hasMedia,
        isUnknown = isUnknown,
    )
}
