/*
 * Holds a child device's state as reported for the parent app, decoded with kotlinx.serialization,
 * and derives two status flags from it.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Only id, childId and name are required when decoding; every other field falls back to its
 * default if absent.
 */
@Serializable
data class Device(
    val id: String,
    val childId: String,
    val name: String,
    val platform: String = "android",
    val manufacturer: String? = null,
    val model: String? = null,
    val osVersion: String? = null,
    val appVersion: String? = null,
    val status: String = "active",
    val appFilterEnabled: Boolean = false,
    val appPolicyMode: String = "blocklist",
    val locationEnabled: Boolean = false,
    val batteryPct: Int? = null,
    val lastSeenAt: String? = null,
    val lastSyncAt: String? = null,
    val pairedAt: String? = null,
    val pinConfigured: Boolean = false,
    val pinPending: Boolean = false,
    val pinVersion: Int = 0,
    val pinMode: String = "boot_only",
    val pinClearPending: Boolean = false,
    val pinAppliedAt: String? = null,
    val deviceOwner: Boolean = false,
    val videoCapabilities: DeviceVideoCapabilities? = null
) {
    /**
     * The match is exact and case-sensitive, so any other status counts as inactive.
     */
    val isActive: Boolean get() = status == "active"
    /**
     * pinPending is ignored here.
     */
    val pinReady: Boolean get() = pinConfigured && !pinClearPending
}
