/*
 * Deserializes a video history payload in which missing fields take defaults: disabled, no events
 * and a retention_days of 30.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.VideoHistory
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VideoHistoryDto(
    val enabled: Boolean = false,
    val events: List<VideoHistoryEventDto> = emptyList(),
    @SerialName("retention_days") val retentionDays: Int = 30,
) {
    fun toDomain(): VideoHistory = VideoHistory(
        enabled = enabled,
        events = events.map { it.toDomain() },
        retentionDays = retentionDays,
    )
}
