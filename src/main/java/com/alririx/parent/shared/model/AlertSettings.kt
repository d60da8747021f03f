/*
 * Serializable alert preferences for a deviceId; fields missing from the input decode to the
 * defaults shown.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Only updatedAt is nullable, and it defaults to null.
 */
@Serializable
data class AlertSettings(
    val deviceId: String = "",
    val lateArrivalEnabled: Boolean = true,
    val noNewsEnabled: Boolean = true,
    val noNewsMinutes: Int = 30,
    val lowBatteryEnabled: Boolean = true,
    val lowBatteryPct: Int = 15,
    val routeDeviationEnabled: Boolean = true,
    val lateArrivalGraceMinutes: Int = 10,
    val appChangesEnabled: Boolean = true,
    val updatedAt: String? = null,
)
