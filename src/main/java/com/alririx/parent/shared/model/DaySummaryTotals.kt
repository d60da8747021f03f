package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Aggregate totals of a day summary. [uncoveredS], [gapS] and [coverageRatio]
 * are optional and default to null when absent.
 */
@Serializable
data class DaySummaryTotals(
    @SerialName("distance_m") val distanceM: Int,
    @SerialName("outside_known_s") val outsideKnownS: Int,
    @SerialName("home_s") val homeS: Int,
    @SerialName("uncovered_s") val uncoveredS: Int? = null,
    @SerialName("gap_s") val gapS: Int? = null,
    val trips: Int,
    @SerialName("trip_events") val tripEvents: Int,
    val stays: Int,
    @SerialName("coverage_ratio") val coverageRatio: Double? = null,
)
