/*
 * Models one trip as a kotlinx-serializable value: start time and point are required, while the
 * end point, geofence links and movement statistics are optional or default to zero, alongside a
 * coordinate polyline and a status string.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * On decoding, id, startedAt, startLatitude and startLongitude have no defaults, so input lacking
 * any of them fails.
 */
@Serializable
data class Trip(
    val id: String,
    val deviceId: String = "",
    val originGeofenceId: String? = null,
    val originName: String? = null,
    val destinationGeofenceId: String? = null,
    val destinationName: String? = null,
    val startedAt: String,
    val endedAt: String? = null,
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double? = null,
    val endLongitude: Double? = null,
    val distanceM: Int = 0,
    val durationS: Int = 0,
    val movingS: Int = 0,
    val stoppedS: Int = 0,
    val avgSpeedMps: Double = 0.0,
    val maxSpeedMps: Double = 0.0,
    val pointCount: Int = 0,
    val status: String = "closed",
    val createdAt: String? = null,
    val polyline: List<List<Double>> = emptyList(),
) {
    /**
     * Only the exact string "open" yields true; the default "closed" or a value such as "Open"
     * gives false.
     */
    val isOpen: Boolean get() = status == "open"
}
