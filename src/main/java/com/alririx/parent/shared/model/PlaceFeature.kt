/*
 * A serializable GeoJSON-shaped feature whose defaults let a bare object decode with type
 * "Feature" and empty properties.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class PlaceFeature(
    val type: String = "Feature",
    val id: String? = null,
    val geometry: PlaceFeatureGeometry? = null,
    val properties: PlaceFeatureProperties = PlaceFeatureProperties(),
)
