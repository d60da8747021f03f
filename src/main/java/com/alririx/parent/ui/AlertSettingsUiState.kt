package com.alririx.parent.ui

import com.alririx.parent.shared.model.AlertSettings

/**
 * State for a kid's Alert Settings screen.
 */
data class AlertSettingsUiState(
    val childId: String? = null,
    val deviceId: String? = null,
    val settings: AlertSettings? = null,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: Boolean = false,
    val saved: Boolean = false,
)
