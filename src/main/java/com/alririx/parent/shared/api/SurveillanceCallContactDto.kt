package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceCallContact
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Aggregated calls for one number. Every field has a default, so missing keys decode as empty,
 * zero, false or null.
 */
@Serializable
data class SurveillanceCallContactDto(
    @SerialName("contact_name") val contactName: String = "",
    val number: String = "",
    val calls: Int = 0,
    val missed: Int = 0,
    @SerialName("total_duration_seconds") val totalDurationSeconds: Int = 0,
    @SerialName("first_call_at") val firstCallAt: String? = null,
    @SerialName("last_call_at") val lastCallAt: String? = null,
    @SerialName("is_unknown") val isUnknown: Boolean = false,
) {
    fun toDomain(): SurveillanceCallContact = SurveillanceCallContact(
        contactName = contactName,
        number = number,
        calls = calls,
        missed = missed,
        totalDurationSeconds = totalDurationSeconds,
        firstCallAt = firstCallAt,
        lastCallAt = lastCallAt,
        isUnknown = isUnknown,
    )
}
