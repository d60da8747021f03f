package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id is required; missing keys decode to the defaults below.
 */
@Serializable
data class Alert(
    val id: String,
    val childId: String? = null,
    val deviceId: String? = null,
    val deviceName: String = "",
    val kind: AlertKind = AlertKind.UNKNOWN,
    val severity: AlertSeverity = AlertSeverity.UNKNOWN,
    /** Free-form payload, kept as raw JSON elements keyed by name. */
    val payload: Map<String, JsonElement> = emptyMap(),
    val occurredAt: String? = null,
    val readAt: String? = null,
    val dismissedAt: String? = null,
    val resolvedAt: String? = null,
    /// Reference to the underlying source this alert is built on; empty when not set.
    val sourceType: String = "",
    val sourceId: String = "",
    val createdAt: String? = null,
) {
    /**
     * Read state comes only from a non-null readAt, so a dismissed alert with no readAt still
     * counts as unread.
     */
    val isRead: Boolean get() = readAt != null
    val isResolved: Boolean get() = resolvedAt != null
}
