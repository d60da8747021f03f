package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceSchedule
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to defaults: disabled, version 0, empty messages and no slots.
 */
@Serializable
data class DeviceScheduleDto(
    val enabled: Boolean = false,
    val version: Int = 0,
    @SerialName("default_message")
    val defaultMessage: String = "",
    @SerialName("manual_lock_message")
    val manualLockMessage: String = "",
    val slots: List<DeviceScheduleSlotDto> = emptyList(),
) {
    fun toDomain(): DeviceSchedule = DeviceSchedule(
        enabled = enabled,
        version = version,
        defaultMessage = defaultMessage,
        manualLockMessage = manualLockMessage,
        slots = slots.map { it.toDomain() },
    )
}
