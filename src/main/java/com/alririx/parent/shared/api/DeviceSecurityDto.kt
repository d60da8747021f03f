package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceSecurity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceSecurityDto(
    @SerialName("pin_configured") val pinConfigured: Boolean = false,
    @SerialName("pin_version") val pinVersion: Int = 0,
    @SerialName("pin_mode") val pinMode: String = "boot_only",
    @SerialName("pin_clear_pending") val pinClearPending: Boolean = false,
    @SerialName("pin_set_at") val pinSetAt: String? = null,
    @SerialName("pin_applied_at") val pinAppliedAt: String? = null,
    @SerialName("last_command") val lastCommand: DeviceCommandSummaryDto? = null,
    @SerialName("manual_locked") val manualLocked: Boolean = false,
    @SerialName("manual_lock_at") val manualLockAt: String? = null,
    @SerialName("manual_unlock_active") val manualUnlockActive: Boolean = false,
    @SerialName("manual_unlock_until") val manualUnlockUntil: String? = null,
    @SerialName("schedule_enabled") val scheduleEnabled: Boolean = false,
    @SerialName("schedule_version") val scheduleVersion: Int = 0,
    @SerialName("kiosk_app_count") val kioskAppCount: Int = 0,
    @SerialName("lock_state") val lockState: String? = null,
    @SerialName("lock_reason") val lockReason: String? = null,
    @SerialName("lock_until") val lockUntil: String? = null,
) {
    /**
     * The mapping is written out field by field, so any new DTO property must also be passed here.
     * lastCommand is converted only when present, so a null summary stays null in the domain
     * model.
     */
    fun toDomain() = DeviceSecurity(
        pinConfigured = pinConfigured,
        pinVersion = pinVersion,
        pinMode = pinMode,
        pinClearPending = pinClearPending,
        pinSetAt = pinSetAt,
        pinAppliedAt = pinAppliedAt,
        lastCommand = lastCommand?.toDomain(),
        manualLocked = manualLocked,
        manualLockAt = manualLockAt,
        manualUnlockActive = manualUnlockActive,
        manualUnlockUntil = manualUnlockUntil,
        scheduleEnabled = scheduleEnabled,
        scheduleVersion = scheduleVersion,
        kioskAppCount = kioskAppCount,
        lockState = lockState,
        lockReason = lockReason,
        lockUntil = lockUntil,
    )
}
