package com.alririx.parent.ui

import com.alririx.parent.shared.model.VideoHistoryEvent

/** Screen-local state for the video-history screen. */
data class VideoHistoryUiState(
    val loading: Boolean = false,
    val loadError: Boolean = false,
    val enabled: Boolean = false,
    val events: List<VideoHistoryEvent> = emptyList(),
    val retentionDays: Int = 30,
    val platform: String = "",
    val saving: Boolean = false,
    val saveError: ChildActionError? = null,
    val clearing: Boolean = false,
    val clearError: ChildActionError? = null,
    /** The search sent with the next load (the server matches titles, authors and descriptions). */
    val search: String = "",
    /** Events the last load answered, against the most the history keeps. */
    val total: Int = 0,
    val maxEvents: Int = 500,
)
