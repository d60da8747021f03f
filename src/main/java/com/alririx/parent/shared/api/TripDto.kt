package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Trip
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, startedAt, startLatitude and startLongitude have no default, so decoding fails if any
 * of them is missing. Any other absent key takes its default: zero for counts and speeds, "closed"
 * for status, an empty polyline, and null for the optional ids, names and end fields.
 */
@Serializable
data class TripDto(
    val id: String,
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("origin_geofence_id") val originGeofenceId: String? = null,
    @SerialName("origin_name") val originName: String? = null,
    @SerialName("destination_geofence_id") val destinationGeofenceId: String? = null,
    @SerialName("destination_name") val destinationName: String? = null,
    @SerialName("started_at") val startedAt: String,
    @SerialName("ended_at") val endedAt: String? = null,
    @SerialName("start_latitude") val startLatitude: Double,
    @SerialName("start_longitude") val startLongitude: Double,
    @SerialName("end_latitude") val endLatitude: Double? = null,
    @SerialName("end_longitude") val endLongitude: Double? = null,
    @SerialName("distance_m") val distanceM: Int = 0,
    @SerialName("duration_s") val durationS: Int = 0,
    @SerialName("moving_s") val movingS: Int = 0,
    @SerialName("stopped_s") val stoppedS: Int = 0,
    @SerialName("avg_speed_mps") val avgSpeedMps: Double = 0.0,
    @SerialName("max_speed_mps") val maxSpeedMps: Double = 0.0,
    @SerialName("point_count") val pointCount: Int = 0,
    val status: String = "closed",
    @SerialName("created_at") val createdAt: String? = null,
    // The trip's polyline: a list of points, each a list of coordinates.
    val polyline: List<List<Double>> = emptyList(),
) {
    /**
     * Copies each property into Trip under the same name, with no parsing, conversion or checks,
     * so timestamps stay as received strings and numbers keep their received units.
     */
    fun toDomain(): Trip = Trip(
        id = id,
        deviceId = deviceId,
        originGeofenceId = originGeofenceId,
        originName = originName,
        destinationGeofenceId = destinationGeofenceId,
        destinationName = destinationName,
        startedAt = startedAt,
        endedAt = endedAt,
        startLatitude = startLatitude,
        startLongitude = startLongitude,
        endLatitude = endLatitude,
        endLongitude = endLongitude,
        distanceM = distanceM,
        durationS = durationS,
        movingS = movingS,
        stoppedS = stoppedS,
        avgSpeedMps = avgSpeedMps,
        maxSpeedMps = maxSpeedMps,
        pointCount = pointCount,
        status = status,
        createdAt = createdAt,
        polyline = polyline,
    )
}
