/*
 * Holds one serializable place record, mapping the snake_case JSON keys radius_m, is_home and
 * is_active onto camelCase properties.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only radiusM has a default, so decoding fails unless every other key is present.
 */
@Serializable
data class DaySummaryPlace(
    val id           : String,
    val name         : String,
    val latitude     : Double,
    val longitude    : Double,
    @SerialName("radius_m")
    val radiusM      : Int? = null,
    @SerialName("is_home")
    val isHome       : Boolean,
    @SerialName("is_active")
    val isActive     : Boolean,
    val deleted      : Boolean,
)
