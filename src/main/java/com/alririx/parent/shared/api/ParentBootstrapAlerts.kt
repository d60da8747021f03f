/*
 * Domain form of the bootstrap alerts: one page of items, a paging cursor and an unread count.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.AlertUnreadCount

data class ParentBootstrapAlerts(
    val items: List<Alert>,
    val nextCursor: String?,
    val hasMore: Boolean,
    val unreadCount: AlertUnreadCount,
)
