/*
 * Describes one photo or video attached to a place, decoded by kotlinx.serialization from
 * snake_case keys, with defaults filling keys the payload omits.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlaceMedia(
    val id: String,
    @SerialName("place_id") val placeId: String,
    val kind: String = "photo", // "photo" | "video"
    val url: String,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    val caption: String? = null,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("is_cover") val isCover: Boolean = false,
    @SerialName("is_active") val isActive: Boolean = true,
) {
    /**
     * The match ignores case, so "Video" counts, and any other kind string is treated as not a
     * video.
     */
    val isVideo get() = kind.equals("video", ignoreCase = true)
}
