/*
 * Records one watched video: its package, platform and content metadata, total and watched
 * milliseconds, start and end progress percentages, and an optional resolved video ID with a
 * status string, optional note and optional occurrence time.
 */
package com.alririx.parent.shared.model

data class VideoHistoryEvent(
    val id: String,
    val packageName: String,
    val platform: String,
    val title: String,
    val author: String,
    val description: String,
    val hashtags: List<String>,
    val durationMs: Long,
    val watchedMs: Long,
    val progressStartPct: Double,
    val progressEndPct: Double,
    val resolvedVideoId: String?,
    val resolutionStatus: String,
    val resolutionNote: String?,
    val occurredAt: String?,
)
