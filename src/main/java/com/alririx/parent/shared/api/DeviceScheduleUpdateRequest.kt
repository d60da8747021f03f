/*
 * Serializable request body for a whole device schedule: an enabled flag, two messages under
 * snake_case JSON keys, and a slot list that defaults to empty.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceScheduleUpdateRequest(
    val enabled: Boolean,
    @SerialName("default_message") val defaultMessage: String,
    @SerialName("manual_lock_message") val manualLockMessage: String,
    val slots: List<DeviceScheduleSlotRequest> = emptyList(),
)
