package com.alririx.parent.ui

import com.alririx.parent.shared.model.AlertKind

/**
 * Filter chips for the Alerts Center.
 */
data class AlertFilter(
    val unreadOnly: Boolean = false,
    val childId: String? = null,
    val type: AlertKind? = null,
)
