/*
 * Turns the server's geofence summary JSON, with its snake_case keys, into the domain
 * GeofenceSummary, converting each nested place through its own DTO.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.GeofenceSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes as 0 or an empty list instead of failing.
 * places has no SerialName, so its key is "places".
 */
@Serializable
data class GeofenceSummaryDto(
    @SerialName("total_places")
    val totalPlaces: Int = 0,
    @SerialName("active_places")
    val activePlaces: Int = 0,
    @SerialName("deleted_places")
    val deletedPlaces: Int = 0,
    @SerialName("events_today")
    val eventsToday: Int = 0,
    @SerialName("entered_today")
    val enteredToday: Int = 0,
    @SerialName("exited_today")
    val exitedToday: Int = 0,
    @SerialName("unread_events")
    val unreadEvents: Int = 0,
    @SerialName("unread_alerts")
    val unreadAlerts: Int = 0,
    @SerialName("time_inside_seconds")
    val timeInsideSeconds: Int = 0,
    val places: List<GeofenceSummaryPlaceDto> = emptyList(),
) {
    /**
     * Counts are copied unchanged, and places keeps its order.
     */
    fun toDomain(): GeofenceSummary = GeofenceSummary(
        totalPlaces = totalPlaces,
        activePlaces = activePlaces,
        deletedPlaces = deletedPlaces,
        eventsToday = eventsToday,
        enteredToday = enteredToday,
        exitedToday = exitedToday,
        unreadEvents = unreadEvents,
        unreadAlerts = unreadAlerts,
        timeInsideSeconds = timeInsideSeconds,
        places = places.map { it.toDomain() },
    )
}
