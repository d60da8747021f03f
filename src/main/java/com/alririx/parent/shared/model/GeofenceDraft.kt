package com.alririx.parent.shared.model

/**
 * Editable fields of a geofence.
 */
public data class GeofenceDraft(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radiusM: Int,
    val notifyOnEnter: Boolean = true,
    val notifyOnExit: Boolean = true,
    val schedules: List<GeofenceSchedule> = emptyList(),
    val isActive: Boolean = true,
)
