/*
 * Latitude/longitude rectangle given by its four edges, with midpoint getters, edge sorting and an
 * inclusive point test.
 */
package com.alririx.parent.shared.model

data class PlaceBounds(
    val south: Double,
    val west: Double,
    val north: Double,
    val east: Double
) {
    val centerLatitude: Double get() = (south + north) / 2.0
    val centerLongitude: Double get() = (west + east) / 2.0

    fun normalized(): PlaceBounds = PlaceBounds(
        south = minOf(south, north),
        west = minOf(west, east),
        north = maxOf(south, north),
        east = maxOf(west, east)
    )

    /**
     * Edges count as inside; assumes south <= north and west <= east, e.g. south 5, north 2
     * rejects every latitude, so normalize first.
     */
    fun contains(latitude: Double, longitude: Double): Boolean =
        latitude <= north &&
            latitude >= south &&
            longitude <= east &&
            longitude >= west
}
