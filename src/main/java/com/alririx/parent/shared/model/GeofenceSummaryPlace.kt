/*
 * Serializable per-place geofence summary; missing fields decode to UNKNOWN state and zero counts
 * and seconds.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class GeofenceSummaryPlace(
    val id: String,
    val name: String,
    val state: GeofenceState = GeofenceState.UNKNOWN,
    val visitsToday: Int = 0,
    val eventsToday: Int = 0,
    val timeInsideSeconds: Int = 0,
)
