package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the geofence create call, built by GeofenceDraft.toCreateDto(). No field has a default,
 * so every key is always written, whatever the encoder's encodeDefaults setting.
 */
@Serializable
data class GeofenceCreateDto(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    @SerialName("radius_m") val radiusM: Int,
    @SerialName("notify_on_enter") val notifyOnEnter: Boolean,
    @SerialName("notify_on_exit") val notifyOnExit: Boolean,
    val schedules: List<GeofenceScheduleDto>,
    @SerialName("is_active") val isActive: Boolean,
)
