/*
 * Carries the unread alert total, split per device and per alert type.
 */
package com.alririx.parent.shared.model

data class AlertUnreadCount(
    val total: Int = 0,
    val byDevice: List<AlertUnreadDevice> = emptyList(),
    val byType: Map<String, Int> = emptyMap(),
)
