package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * One entry or exit of a device for a geofence. GeofenceEventDto.toDomain builds this
 * positionally, so the parameter order is part of the contract. estimatedAt and precisionSeconds
 * describe an estimated transition time; latitude, longitude, accuracyM and batteryPct come from
 * the fix that triggered it.
 */
@Serializable
data class GeofenceEvent(
    val id: String,
    val deviceId: String = "",
    val geofenceId: String? = null,
    val geofenceName: String = "",
    val transition: GeofenceTransition = GeofenceTransition.UNKNOWN,
    val occurredAt: String? = null,
    val estimatedAt: String? = null,
    val precisionSeconds: Int? = null,
    val receivedAt: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val accuracyM: Double? = null,
    val batteryPct: Int? = null,
    val readAt: String? = null,
    val createdAt: String? = null,
)
