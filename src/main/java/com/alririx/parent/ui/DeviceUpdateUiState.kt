/*
 * Holds device-update UI state: progress, error, and saved or revoked outcomes.
 */
package com.alririx.parent.ui

data class DeviceUpdateUiState(
    val saving: Boolean = false,
    val error: ChildActionError? = null,
    val saved: Boolean = false,
    val revoked: Boolean = false,
)
