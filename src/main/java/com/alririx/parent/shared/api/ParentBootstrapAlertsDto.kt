package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload missing keys still decodes, as an empty final page with
 * no cursor.
 */
@Serializable
data class ParentBootstrapAlertsDto(
    val items: List<AlertDto> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("unread_count") val unreadCount: AlertUnreadCountDto = AlertUnreadCountDto(),
) {
    fun toDomain(): ParentBootstrapAlerts = ParentBootstrapAlerts(
        items = items.map { it.toDomain() },
        nextCursor = nextCursor,
        hasMore = hasMore,
        unreadCount = unreadCount.toDomain(),
    )
}
