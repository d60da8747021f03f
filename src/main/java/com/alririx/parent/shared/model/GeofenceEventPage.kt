package com.alririx.parent.shared.model

/**
 * Paginated result for geofence event history.
 * - [nextCursor] is the pagination cursor for the next page, if any
 * - [hasMore] indicates whether there are additional items to fetch
 */
public data class GeofenceEventPage(
    val items: List<GeofenceEvent>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
