/*
 * Holds one immutable snapshot of a device security screen: the loaded security data, command
 * list, saved schedule and an editable schedule draft, plus a revealed PIN with its version and
 * time.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceCommandSummary
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.shared.model.DeviceSecurity

/**
 * Each action (command, PIN, mode, schedule) has its own saving, error and done flags, so one
 * action's status never overwrites another's; every field defaults to idle or empty.
 */
data class SecurityUiState(
    val loading: Boolean = false,
    val refreshError: Boolean = false,
    val security: DeviceSecurity? = null,
    val commands: List<DeviceCommandSummary> = emptyList(),
    val schedule: DeviceSchedule? = null,
    val scheduleDraft: DeviceSchedule? = null,
    val commandSaving: Boolean = false,
    val commandError: SecurityActionError? = null,
    val commandSent: Boolean = false,
    val commandDuplicate: Boolean = false,
    val pinSaving: Boolean = false,
    val pinError: SecurityActionError? = null,
    val pinSaved: Boolean = false,
    val modeSaving: Boolean = false,
    val modeError: SecurityActionError? = null,
    val pinModeSaved: Boolean = false,
    val revealedPin: String? = null,
    val revealedPinVersion: Int = 0,
    val revealedPinAt: String? = null,
    val scheduleSaving: Boolean = false,
    val scheduleError: SecurityActionError? = null,
    val scheduleSaved: Boolean = false,
    val scheduleDirty: Boolean = false
)
