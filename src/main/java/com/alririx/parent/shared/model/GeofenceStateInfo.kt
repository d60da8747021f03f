/*
 * Serializable record of a geofence state, a candidate state with its count, and timestamps held
 * as strings.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing when decoding become UNKNOWN, 0 or null.
 */
@Serializable
data class GeofenceStateInfo(
    val state: GeofenceState = GeofenceState.UNKNOWN,
    val candidateState: GeofenceState? = null,
    val candidateCount: Int = 0,
    val candidateEstimatedAt: String? = null,
    val lastPointAt: String? = null,
    val lastTransitionAt: String? = null,
    val updatedAt: String? = null
)
