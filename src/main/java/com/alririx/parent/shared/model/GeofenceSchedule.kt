package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Schedule entry for a geofence on [dayOfWeek] between [start] and [end].
 * [arrivalExpectedAt] is an optional expected arrival time.
 */
@Serializable
public data class GeofenceSchedule(
    val id: String? = null,
    val dayOfWeek: Int = 0,
    val start: String,
    val end: String,
    val arrivalExpectedAt: String? = null,
    val enabled: Boolean = true,
)
