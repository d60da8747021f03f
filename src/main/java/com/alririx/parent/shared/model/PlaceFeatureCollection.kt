/*
 * A serializable list of PlaceFeature items that defaults to type "FeatureCollection" with no
 * features.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class PlaceFeatureCollection(
    val type: String = "FeatureCollection",
    val features: List<PlaceFeature> = emptyList(),
)
