/*
 * Bundles one page of places with a total count and a more-pages flag.
 */
package com.alririx.parent.shared.model

data class PlacePage(
    val places: List<Place>,
    val total: Int = 0,
    val hasMore: Boolean = false,
)
