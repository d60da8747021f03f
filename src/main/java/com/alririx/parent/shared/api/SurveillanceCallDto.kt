package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceCall
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One call-log entry. Every field has a default, so a missing key decodes as an empty string, 0,
 * false or null instead of failing.
 */
@Serializable
data class SurveillanceCallDto(
    val id: String = "",
    @SerialName("client_event_id") val clientEventId: String = "",
    @SerialName("contact_name") val contactName: String = "",
    val number: String = "",
    @SerialName("call_type") val callType: String = "",
    val direction: String = "",
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    @SerialName("occurred_at") val occurredAt: String? = null,
    @SerialName("sim_slot") val simSlot: Int? = null,
    @SerialName("is_new_contact") val isNewContact: Boolean = false,
) {
    /**
     * Copies every field one to one; a blank number reaches the domain as is and reads there as a
     * masked caller.
     */
    fun toDomain(): SurveillanceCall = SurveillanceCall(
        id = id,
        clientEventId = clientEventId,
        contactName = contactName,
        number = number,
        callType = callType,
        direction = direction,
        durationSeconds = durationSeconds,
        occurredAt = occurredAt,
        simSlot = simSlot,
        isNewContact = isNewContact,
    )
}
