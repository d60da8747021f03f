/*
 * Holds serializable geofence totals: place counts, today's enter and exit events, unread counts,
 * time inside, and per-place entries.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a key yields zero or an empty list
 * instead of failing.
 */
@Serializable
data class GeofenceSummary(
    val totalPlaces: Int = 0,
    val activePlaces: Int = 0,
    val deletedPlaces: Int = 0,
    val eventsToday: Int = 0,
    val enteredToday: Int = 0,
    val exitedToday: Int = 0,
    val unreadEvents: Int = 0,
    val unreadAlerts: Int = 0,
    val timeInsideSeconds: Int = 0,
    val places: List<GeofenceSummaryPlace> = emptyList(),
)
