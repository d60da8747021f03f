package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceLocation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * latitude and longitude have no defaults, so a fix without coordinates fails to decode instead of
 * landing at (0, 0). Other missing keys fall back to an empty device id or null.
 */
@Serializable
data class LocationDto(
    val id: String? = null,
    @SerialName("device_id") val deviceId: String = "",
    val latitude: Double,
    val longitude: Double,
    @SerialName("accuracy_m") val accuracyM: Double? = null,
    @SerialName("battery_pct") val batteryPct: Int? = null,
    @SerialName("recorded_at") val recordedAt: String? = null,
    @SerialName("received_at") val receivedAt: String? = null,
) {
    /**
     * Copies every field one to one; timestamps stay as the received strings.
     */
    fun toDomain(): DeviceLocation = DeviceLocation(
        id = id,
        deviceId = deviceId,
        latitude = latitude,
        longitude = longitude,
        accuracyM = accuracyM,
        batteryPct = batteryPct,
        recordedAt = recordedAt,
        receivedAt = receivedAt,
    )
}
