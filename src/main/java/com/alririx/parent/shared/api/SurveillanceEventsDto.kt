/*
 * Decodes a surveillance-events payload whose missing fields fall back to disabled, tier "off", 90
 * retention days and no events, then converts it to the domain model.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceEvents
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SurveillanceEventsDto(
    val enabled: Boolean = false,
    val tier: String = "off",
    @SerialName("retention_days") val retentionDays: Int = 90,
    val events: List<SurveillanceEventDto> = emptyList(),
) {
    fun toDomain(): SurveillanceEvents =
        SurveillanceEvents(
            enabled = enabled,
            tier = tier,
            retentionDays = retentionDays,
            events = events.map { it.toDomain() },
        )
}
