package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * In polymorphic DaySummaryEvent JSON this subtype is tagged "stay"; end may be omitted, but every
 * other field must be present.
 */
@Serializable
@SerialName("stay")
data class DaySummaryStay(
    @SerialName("place_id") val placeId: String,
    override val start: String,
    override val end: String? = null,
    @SerialName("duration_s") val durationS: Int,
    @SerialName("time_inside_day_s") val timeInsideDayS: Int,
    val ongoing: Boolean,
    // True if the stay is still open at the moment the viewed calendar day ends.
    @SerialName("open_at_day_end") val openAtDayEnd: Boolean,
    @SerialName("starts_before_day") val startsBeforeDay: Boolean,
    @SerialName("ends_after_day") val endsAfterDay: Boolean,
) : DaySummaryEvent()
