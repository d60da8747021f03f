/*
 * Holds a paged payload of events decoded with kotlinx.serialization, where defaults fill any
 * missing JSON keys, and converts it into the domain model.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceWeb
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SurveillanceWebDto(
    val enabled: Boolean = false,
    val total: Int = 0,
    val limit: Int = 100,
    val offset: Int = 0,
    @SerialName("retention_days") val retentionDays: Int = 30,
    val events: List<SurveillanceWebEventDto> = emptyList(),
) {
    fun toDomain(): SurveillanceWeb = SurveillanceWeb(
        enabled = enabled,
        total = total,
        limit = limit,
        offset = offset,
        retentionDays = retentionDays,
        events = events.map(SurveillanceWebEventDto::toDomain),
    )
}
