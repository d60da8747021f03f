package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A gap in the timeline. [cause] defaults to a span with no recorded position.
 */
@Serializable
@SerialName("gap")
data class DaySummaryGap(
    override val start: String,
    override val end: String? = null,
    @SerialName("duration_s")
    val durationS: Int,
    val cause: String = "no_recorded_position",
    val ongoing: Boolean = false,
) : DaySummaryEvent()
