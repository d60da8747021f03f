package com.alririx.parent.ui.components

import com.alririx.parent.shared.model.PlaceCategoryGroup
import com.alririx.parent.shared.model.placeCategoryGroupOf

/**
 * Collection pin: a centroid and count.
 *
 * [south]/[west]/[north]/[east] bound the cluster and default to the
 * centroid. When [placeId] is set the pin stands for a single place,
 * named by [name].
 */
data class PlaceClusterPin(
    val key: String,
    val latitude: Double,
    val longitude: Double,
    val count: Int,
    /** [PlaceCategoryGroup.slug] of the cluster. */
    val category: String,
    /** Place subclass, or null when there is none. */
    val subclass: String? = null,
    val south: Double = latitude,
    val west: Double = longitude,
    val north: Double = latitude,
    val east: Double = longitude,
    val placeId: String? = null,
    val name: String = "",
    val isVerified: Boolean = false,
) {
    /** True when the pin stands for a single place ([placeId] != null). */
    val isSingle: Boolean get() = placeId != null

    /**
     * The group whose slug equals [category]; otherwise resolved through
     * [placeCategoryGroupOf].
     */
    val group: PlaceCategoryGroup
        get() = PlaceCategoryGroup.entries.firstOrNull { it.slug == category }
            ?: placeCategoryGroupOf(category)
}
