package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.AlertPage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of the alert feed; the cursor is opaque and absent on the last page. */
@Serializable
data class AlertPageDto(
    val items: List<AlertDto> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
) {
    fun toDomain(): AlertPage = AlertPage(items.map { it.toDomain() }, nextCursor, hasMore)
}
