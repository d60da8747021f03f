package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.GeofenceState
import com.alririx.parent.shared.model.GeofenceStateInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Geofence state DTO. */
@Serializable
data class GeofenceStateDto(
    val state: String = "unknown",
    @SerialName("candidate_state") val candidateState: String? = null,
    @SerialName("candidate_count") val candidateCount: Int = 0,
    @SerialName("candidate_estimated_at") val candidateEstimatedAt: String? = null,
    @SerialName("last_point_at") val lastPointAt: String? = null,
    @SerialName("last_transition_at") val lastTransitionAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
) {
    /**
     * Only the two state strings are parsed, each through GeofenceState.fromWire; a null
     * candidateState stays null instead of being parsed, and the timestamps pass through as raw
     * strings.
     */
    fun toDomain(): GeofenceStateInfo = GeofenceStateInfo(
        state = GeofenceState.fromWire(state),
        candidateState = candidateState?.let { GeofenceState.fromWire(it) },
        candidateCount = candidateCount,
        candidateEstimatedAt = candidateEstimatedAt,
        lastPointAt = lastPointAt,
        lastTransitionAt = lastTransitionAt,
        updatedAt = updatedAt,
    )
}
