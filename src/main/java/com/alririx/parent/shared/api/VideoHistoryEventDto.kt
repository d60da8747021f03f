package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.VideoHistoryEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is absent, text fields become empty, lengths and percentages become zero,
 * resolutionStatus becomes "pending", and the resolved id, note and occurrence time stay null.
 */
@Serializable
data class VideoHistoryEventDto(
    val id: String,
    @SerialName("package_name") val packageName: String = "",
    val platform: String = "",
    val title: String = "",
    val author: String = "",
    val description: String = "",
    val hashtags: List<String> = emptyList(),
    @SerialName("duration_ms") val durationMs: Long = 0,
    @SerialName("watched_ms") val watchedMs: Long = 0,
    @SerialName("progress_start_pct") val progressStartPct: Double = 0.0,
    @SerialName("progress_end_pct") val progressEndPct: Double = 0.0,
    @SerialName("resolved_video_id") val resolvedVideoId: String? = null,
    @SerialName("resolution_status") val resolutionStatus: String = "pending",
    @SerialName("resolution_note") val resolutionNote: String? = null,
    @SerialName("occurred_at") val occurredAt: String? = null,
) {
    /**
     * Copies each property by name without checks or changes, so a missing progress_end_pct
     * reaches the domain as 0.0.
     */
    fun toDomain() = VideoHistoryEvent(
        id = id,
        packageName = packageName,
        platform = platform,
        title = title,
        author = author,
        description = description,
        hashtags = hashtags,
        durationMs = durationMs,
        watchedMs = watchedMs,
        progressStartPct = progressStartPct,
        progressEndPct = progressEndPct,
        resolvedVideoId = resolvedVideoId,
        resolutionStatus = resolutionStatus,
        resolutionNote = resolutionNote,
        occurredAt = occurredAt,
    )
}
