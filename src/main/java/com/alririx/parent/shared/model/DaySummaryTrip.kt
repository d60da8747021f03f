/*
 * Models one trip within a day summary as a kotlinx-serialization type with snake_case JSON keys,
 * identified by the name "trip" when serialized polymorphically as a DaySummaryEvent.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be left out of the input and then become null or an empty polyline;
 * every other property must be present, or decoding throws.
 */
@Serializable
@SerialName("trip")
data class DaySummaryTrip(
    @SerialName("trip_id") val tripId: String,
    @SerialName("from_place_id") val fromPlaceId: String? = null,
    @SerialName("to_place_id") val toPlaceId: String? = null,
    override val start: String,
    override val end: String? = null,
    @SerialName("distance_m") val distanceM: Int,
    @SerialName("duration_s") val durationS: Int,
    @SerialName("time_inside_day_s") val timeInsideDayS: Int,
    @SerialName("moving_s") val movingS: Int,
    @SerialName("stopped_s") val stoppedS: Int,
    val status: String,
    val ongoing: Boolean,
    @SerialName("open_at_day_end") val openAtDayEnd: Boolean,
    @SerialName("starts_before_day") val startsBeforeDay: Boolean,
    @SerialName("ends_after_day") val endsAfterDay: Boolean,
    @SerialName("start_latitude") val startLatitude: Double,
    @SerialName("start_longitude") val startLongitude: Double,
    @SerialName("end_latitude") val endLatitude: Double? = null,
    @SerialName("end_longitude") val endLongitude: Double? = null,
    val polyline: List<List<Double>> = emptyList(),
) : DaySummaryEvent()
