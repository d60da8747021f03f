/*
 * Map screen state for one device: last location, status, in-flight request flag and cooldown end
 * in milliseconds.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceLocation

data class ChildMapState(
    val deviceId: String? = null,
    val location: DeviceLocation? = null,
    val status: MapLocationStatus = MapLocationStatus.IDLE,
    val requesting: Boolean = false,
    val cooldownUntilMs: Long = 0L
)
