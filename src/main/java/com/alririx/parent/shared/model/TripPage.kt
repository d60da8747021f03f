/*
 * Bundles a list of trips with an optional next cursor and a more-available flag, which default to
 * null and false.
 */
package com.alririx.parent.shared.model

data class TripPage(
    val trips: List<Trip>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
