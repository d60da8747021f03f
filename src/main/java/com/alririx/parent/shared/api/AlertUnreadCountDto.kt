package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.AlertUnreadCount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so AlertUnreadCountDto() is a zero count and a payload missing keys
 * still decodes. The per-device breakdown (by_device) is not read here and maps to an empty list.
 */
@Serializable
data class AlertUnreadCountDto(
    val total: Int = 0,
    @SerialName("by_type") val byType: Map<String, Int> = emptyMap(),
) {
    fun toDomain(): AlertUnreadCount = AlertUnreadCount(
        total = total,
        byType = byType,
    )
}
