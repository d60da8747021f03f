package com.alririx.parent.shared.model

/**
 * A device position fix. accuracyM is the horizontal accuracy radius in metres; recordedAt is when
 * the device took the fix and receivedAt when the server stored it, both as raw server strings.
 */
data class DeviceLocation(
    val id: String? = null,
    val deviceId: String = "",
    val latitude: Double,
    val longitude: Double,
    val accuracyM: Double? = null,
    val batteryPct: Int? = null,
    val recordedAt: String? = null,
    val receivedAt: String? = null,
)
