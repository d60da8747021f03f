package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "meta" block of an [ApiEnvelope]. Cursor-paged lists (alerts, locations, trips, geofence
 * events) fill next_cursor and has_more; offset/page-based lists (places, device apps) fill total,
 * page, page_size and pages. Every field is optional, so a meta block missing any key, or an empty
 * one, still decodes.
 */
@Serializable
data class MetaDto(
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
    val total: Int? = null,
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    val pages: Int? = null,
)
