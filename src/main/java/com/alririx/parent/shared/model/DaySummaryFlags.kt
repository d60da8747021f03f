/*
 * Holds thirteen boolean flags for kotlinx.serialization; @SerialName maps most properties to
 * snake_case JSON keys, while current and partial use their property names as keys.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding throws a SerializationException when any key is missing,
 * and a JSON null fails because each Boolean is non-nullable.
 */
@Serializable
data class DaySummaryFlags(
    @SerialName("has_places") val hasPlaces: Boolean,
    @SerialName("has_home") val hasHome: Boolean,
    @SerialName("has_trips") val hasTrips: Boolean,
    @SerialName("has_gaps") val hasGaps: Boolean,
    @SerialName("has_open_stay") val hasOpenStay: Boolean,
    @SerialName("has_open_trip") val hasOpenTrip: Boolean,
    @SerialName("has_micro_trip") val hasMicroTrip: Boolean,
    @SerialName("has_late_uploads") val hasLateUploads: Boolean,
    val current: Boolean,
    val partial: Boolean,
    @SerialName("retention_limited") val retentionLimited: Boolean,
    @SerialName("truncated_before_pairing") val truncatedBeforePairing: Boolean,
    @SerialName("data_complete") val dataComplete: Boolean,
)
