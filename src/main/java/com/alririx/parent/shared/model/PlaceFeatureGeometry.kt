/*
 * Holds a geometry type and its coordinate list for serialization.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * The defaults make both fields optional when decoding.
 */
@Serializable
data class PlaceFeatureGeometry(
    val type: String = "Point",
    val coordinates: List<Double> = emptyList()
)
