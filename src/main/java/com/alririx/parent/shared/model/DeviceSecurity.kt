package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Device security.
 *
 * @param pinConfigured PIN has been set (example: true)
 * @param pinVersion PIN version (example: 3)
 * @param pinMode PIN usage mode (default: "boot_only")
 * @param pinClearPending PIN cleared, waiting for Guard to confirm (example: false)
 * @param pinSetAt time the PIN was set (null if not set yet)
 * @param pinAppliedAt time Guard applied the PIN
 * @param lastCommand latest command sent to Guard
 * @param manualLocked manual lock (true = the parent locked the device)
 * @param manualLockAt lock time
 * @param manualUnlockActive admin override not expired yet
 * @param manualUnlockUntil the override lasts until this time
 * @param scheduleEnabled weekly schedule enabled (example: false)
 * @param scheduleVersion schedule version
 * @param kioskAppCount number of apps in kiosk mode (example: 0)
 * @param lockState lock state ("locked" = the screen is locked)
 * @param lockReason lock reason
 * @param lockUntil time the lock expires
 */
@Serializable
data class DeviceSecurity(
    val pinConfigured: Boolean = false,
    val pinVersion: Int = 0,
    val pinMode: String = "boot_only",
    val pinClearPending: Boolean = false, // PIN cleared, waiting for Guard to confirm
    val pinSetAt: String? = null,
    val pinAppliedAt: String? = null,
    val lastCommand: DeviceCommandSummary? = null,
    val manualLocked: Boolean = false,
    val manualLockAt: String? = null,
    val manualUnlockActive: Boolean = false,
    val manualUnlockUntil: String? = null,
    val scheduleEnabled: Boolean = false,
    val scheduleVersion: Int = 0,
    val kioskAppCount: Int = 0,
    val lockState: String? = null,
    val lockReason: String? = null,
    val lockUntil: String? = null,
) {
    /**
     * True only when lockState is exactly "locked". The default null, any other state string, or a
     * different letter case all read as unlocked. It ignores manualLocked and lockUntil, so a
     * manual lock or a past lockUntil changes this only when lockState itself says so.
     */
    val isScreenLocked: Boolean
        get() = lockState == "locked"

    // The PIN is usable once set and with no clear pending
    val pinReady: Boolean get() = pinConfigured && !pinClearPending
}
