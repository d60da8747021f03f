/*
 * Serializable device schedule; each field has a default, so absent keys decode to a disabled,
 * empty schedule.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceSchedule(
    val enabled: Boolean = false,
    val version: Int = 0,
    val defaultMessage: String = "",
    val manualLockMessage: String = "",
    val slots: List<DeviceScheduleSlot> = emptyList(),
)
