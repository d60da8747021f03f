package com.alririx.parent.ui

import com.alririx.parent.shared.model.Alert

internal suspend fun ParentViewModel.markAlertReadAndRefresh(
    existing: Alert?,
    alertId: String
) {
    runCatching {
        api.markAlertRead(alertId)
    }.onFailure { error ->
        // Revert optimistic
        if (existing != null) {
            // Only an alert already held locally needs its read state reset.
            updateAlertReadState(alertId, null)
        }
        refreshAlerts()
        refreshAlertFeed(true)
        return
    }

    // Update the counter cleanly
    val countResp = runCatching { api.unreadAlertCount() }.getOrNull()
    // If the count request fails, the previous total stays shown.
    if (countResp != null) {
        _unreadAlertTotal.value = countResp.total
    }

    // In "unread only" mode, reload the feed
    if (_alertFeed.value.filter.unreadOnly) {
        refreshAlertFeed(true)
    }
}
