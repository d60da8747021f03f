package com.alririx.parent.ui.components

import com.alririx.parent.shared.model.PlaceCategoryGroup
import com.alririx.parent.shared.model.placeCategoryGroupOf

/** A saved-place pin. [category] is a [PlaceCategoryGroup] slug. */
data class PlacePin(
    val placeId: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    /** [PlaceCategoryGroup.slug]. */
    val category: String,
    /** Place subclass, or null when there is none. */
    val subclass: String? = null,
    val isVerified: Boolean = false,
) {
    /** Category group resolved from [category]. */
    val group: PlaceCategoryGroup get() = placeCategoryGroupOf(category)
}
