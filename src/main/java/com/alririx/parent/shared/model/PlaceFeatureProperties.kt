package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * GeoJSON feature properties of a place pin. Every field has a default, so
 * PlaceFeatureProperties() is valid and a feature with missing keys still decodes; toPlaces()
 * drops features whose id is blank here and on the feature.
 */
@Serializable
data class PlaceFeatureProperties(
    val id: String = "",
    val name: String = "",
    val category: String = "",
    val subclass: String? = null,
    val phone: String? = null,
    @SerialName("website_url") val websiteUrl: String? = null,
    @SerialName("tiktok_url") val tiktokUrl: String? = null,
    @SerialName("instagram_url") val instagramUrl: String? = null,
    @SerialName("facebook_url") val facebookUrl: String? = null,
    @SerialName("cover_url") val coverUrl: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
)
