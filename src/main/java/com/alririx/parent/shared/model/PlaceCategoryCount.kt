/*
 * Serializable category name and count pair; both fields are required when decoding.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class PlaceCategoryCount(
    val category: String,
    val count: Int
)
