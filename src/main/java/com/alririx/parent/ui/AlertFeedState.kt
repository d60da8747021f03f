package com.alririx.parent.ui

import com.alririx.parent.shared.model.Alert

/**
 * Alerts Center state: a cursor-paged feed of alerts.
 */
data class AlertFeedState(
    val items: List<Alert> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: Boolean = false,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
    val filter: AlertFilter = AlertFilter(),
)
