/*
 * Converts a device's alert settings between the JSON wire format and the domain model, mapping
 * snake_case keys onto Kotlin properties.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.AlertSettings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only device_id is required when decoding; any other absent key takes its default, so a payload
 * with just device_id yields every alert enabled, 30 no-news minutes, 15 percent battery and 10
 * grace minutes.
 */
@Serializable
data class AlertSettingsDto(
    @SerialName("device_id") val deviceId: String,
    @SerialName("late_arrival_enabled") val lateArrivalEnabled: Boolean = true,
    @SerialName("no_news_enabled") val noNewsEnabled: Boolean = true,
    @SerialName("no_news_minutes") val noNewsMinutes: Int = 30,
    @SerialName("low_battery_enabled") val lowBatteryEnabled: Boolean = true,
    @SerialName("low_battery_pct") val lowBatteryPct: Int = 15,
    @SerialName("route_deviation_enabled") val routeDeviationEnabled: Boolean = true,
    @SerialName("late_arrival_grace_minutes") val lateArrivalGraceMinutes: Int = 10,
    @SerialName("app_changes_enabled") val appChangesEnabled: Boolean = true,
    @SerialName("updated_at") val updatedAt: String? = null
) {
    /**
     * Copies each field unchanged, with no validation or conversion, so updatedAt stays a raw
     * string or null.
     */
    fun toDomain() = AlertSettings(
        deviceId = deviceId,
        lateArrivalEnabled = lateArrivalEnabled,
        noNewsEnabled = noNewsEnabled,
        noNewsMinutes = noNewsMinutes,
        lowBatteryEnabled = lowBatteryEnabled,
        lowBatteryPct = lowBatteryPct,
        routeDeviationEnabled = routeDeviationEnabled,
        lateArrivalGraceMinutes = lateArrivalGraceMinutes,
        appChangesEnabled = appChangesEnabled,
        updatedAt = updatedAt
    )
}
