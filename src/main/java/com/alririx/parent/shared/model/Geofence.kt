package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Geofence / safe zone around (latitude, longitude), with an optional radius in metres.
 */
@Serializable
data class Geofence(
    val id: String,
    val deviceId: String = "",
    val name: String,
    val kind: String = "circle",
    val latitude: Double,
    val longitude: Double,
    /** Radius in metres, if set. */
    val radiusM: Int? = null,
    val notifyOnEnter: Boolean = true,
    val notifyOnExit: Boolean = true,
    val scheduleDays: List<Int> = emptyList(),
    val scheduleStart: String? = null,
    val scheduleEnd: String? = null,
    val arrivalExpectedAt: String? = null,
    val schedules: List<GeofenceSchedule> = emptyList(),
    val timezone: String = "Africa/Tunis",
    val isActive: Boolean = true,
    val deletedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val state: GeofenceStateInfo? = null,
    val lastEvent: GeofenceEvent? = null,
) {
    /**
     * Deletion is read only from deletedAt, not from isActive, so a zone can be active and deleted
     * at the same time.
     */
    val isDeleted: Boolean get() = deletedAt != null

    /**
     * Falls back to UNKNOWN when no state info has been attached, so callers always get a non-null
     * state.
     */
    val stateValue: GeofenceState
        get() = state?.state ?: GeofenceState.UNKNOWN

    /** True if any schedule is enabled, or, without schedules, if the single-schedule fields are set. */
    val hasSchedule: Boolean
        get() = schedules.any { it.enabled } ||
            (schedules.isEmpty() && (scheduleStart != null || scheduleEnd != null || scheduleDays.isNotEmpty()))
}
