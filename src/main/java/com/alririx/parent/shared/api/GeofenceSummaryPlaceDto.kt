/*
 * Reads one place of a geofence summary from snake_case JSON and turns it into the domain model; a
 * missing state falls back to the wire value "unknown" and missing counters to zero.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.GeofenceState
import com.alririx.parent.shared.model.GeofenceSummaryPlace
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GeofenceSummaryPlaceDto(
    val id: String,
    val name: String,
    val state: String = "unknown",
    @SerialName("visits_today") val visitsToday: Int = 0,
    @SerialName("events_today") val eventsToday: Int = 0,
    @SerialName("time_inside_seconds") val timeInsideSeconds: Int = 0,
) {
    /**
     * Copies every field as is except state, which is parsed from its wire string by
     * GeofenceState.fromWire.
     */
    fun toDomain(): GeofenceSummaryPlace =
        GeofenceSummaryPlace(
            id               = id,
            name             = name,
            state            = GeofenceState.fromWire(state),
            visitsToday      = visitsToday,
            eventsToday      = eventsToday,
            timeInsideSeconds = timeInsideSeconds,
        )
}
