/*
 * Describes one day-summary window as a plain data class that kotlinx.serialization maps to and
 * from JSON.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DaySummaryWindow(
    @SerialName("from") val fromAt: String,
    @SerialName("to") val toAt: String,
    @SerialName("effective_from") val effectiveFrom: String,
    @SerialName("effective_to") val effectiveTo: String,
    val observable: Boolean,
    val partial: Boolean,
    @SerialName("retention_limited") val retentionLimited: Boolean,
    @SerialName("truncated_before_pairing") val truncatedBeforePairing: Boolean,
    @SerialName("position_count") val positionCount: Int,
    @SerialName("late_uploads_count") val lateUploadsCount: Int,
    @SerialName("expected_interval_s") val expectedIntervalS: Int,
    @SerialName("gap_threshold_s") val gapThresholdS: Int,
)
