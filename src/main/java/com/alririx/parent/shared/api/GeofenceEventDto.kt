/*
 * Holds the JSON form of a geofence event, mapping snake_case keys onto properties, and converts
 * it into the domain `GeofenceEvent`.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.GeofenceEvent
import com.alririx.parent.shared.model.GeofenceTransition
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except `id` has a default, so a payload needs only `"id"`; missing keys decode to
 * empty strings, zero coordinates or null.
 */
@Serializable
data class GeofenceEventDto(
    val id: String,
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("geofence_id") val geofenceId: String? = null,
    @SerialName("geofence_name") val geofenceName: String = "",
    val transition: String? = null,
    @SerialName("occurred_at") val occurredAt: String? = null,
    @SerialName("estimated_at") val estimatedAt: String? = null,
    @SerialName("precision_seconds") val precisionSeconds: Int? = null,
    @SerialName("received_at") val receivedAt: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    @SerialName("accuracy_m") val accuracyM: Double? = null,
    @SerialName("battery_pct") val batteryPct: Int? = null,
    @SerialName("read_at") val readAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
) {
    /**
     * Arguments are passed by position, so reordering same-typed `GeofenceEvent` parameters would
     * silently swap values. `transition` is converted by `GeofenceTransition.fromWire`, which
     * receives null when the key is absent.
     */
    fun toDomain() = GeofenceEvent(
        id, deviceId, geofenceId, geofenceName,
        GeofenceTransition.fromWire(transition),
        occurredAt, estimatedAt,
        precisionSeconds, receivedAt,
        latitude, longitude, accuracyM,
        batteryPct, readAt, createdAt,
    )
}
