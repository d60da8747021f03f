/*
 * Decodes a serialized geofence schedule and copies each of its fields unchanged into the domain
 * GeofenceSchedule.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.GeofenceSchedule
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys take defaults (null id and arrival, day 0, enabled true), but start and end have no
 * default and must be present.
 */
@Serializable
data class GeofenceScheduleDto(
    val id: String? = null,
    @SerialName("day_of_week") val dayOfWeek: Int = 0,
    val start: String,
    val end: String,
    @SerialName("arrival_expected_at") val arrivalExpectedAt: String? = null,
    val enabled: Boolean = true,
) {
    fun toDomain(): GeofenceSchedule = GeofenceSchedule(
        id = id,
        dayOfWeek = dayOfWeek,
        start = start,
        end = end,
        arrivalExpectedAt = arrivalExpectedAt,
        enabled = enabled,
    )
}
