package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Geofence
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A record without id, name, latitude or longitude fails to decode, because those fields have no
 * defaults. Missing keys otherwise become an empty device id, kind "circle", timezone
 * "Africa/Tunis", true notify and active flags, and a null radius.
 */
@Serializable
data class GeofenceDto(
    val id: String,
    @SerialName("device_id") val deviceId: String = "",
    val name: String,
    val kind: String = "circle",
    val latitude: Double,
    val longitude: Double,
    @SerialName("radius_m") val radiusM: Int? = null,
    @SerialName("notify_on_enter") val notifyOnEnter: Boolean = true,
    @SerialName("notify_on_exit") val notifyOnExit: Boolean = true,
    @SerialName("schedule_days") val scheduleDays: List<Int> = emptyList(),
    @SerialName("schedule_start") val scheduleStart: String? = null,
    @SerialName("schedule_end") val scheduleEnd: String? = null,
    @SerialName("arrival_expected_at") val arrivalExpectedAt: String? = null,
    val schedules: List<GeofenceScheduleDto> = emptyList(),
    val timezone: String = "Africa/Tunis",
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("deleted_at") val deletedAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    val state: GeofenceStateDto? = null,
    @SerialName("last_event") val lastEvent: GeofenceEventDto? = null,
) {
    /**
     * Timestamp and schedule-time strings pass through unparsed. An empty schedules list stays
     * empty, and null state or lastEvent stay null through the safe calls.
     */
    fun toDomain(): Geofence = Geofence(
        id = id,
        deviceId = deviceId,
        name = name,
        kind = kind,
        latitude = latitude,
        longitude = longitude,
        radiusM = radiusM,
        notifyOnEnter = notifyOnEnter,
        notifyOnExit = notifyOnExit,
        scheduleDays = scheduleDays,
        scheduleStart = scheduleStart,
        scheduleEnd = scheduleEnd,
        arrivalExpectedAt = arrivalExpectedAt,
        schedules = schedules.map { it.toDomain() },
        timezone = timezone,
        isActive = isActive,
        deletedAt = deletedAt,
        createdAt = createdAt,
        updatedAt = updatedAt,
        state = state?.toDomain(),
        lastEvent = lastEvent?.toDomain(),
    )
}
