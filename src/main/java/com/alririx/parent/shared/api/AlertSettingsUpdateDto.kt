/*
 * Describes a partial update to alert settings as a serializable object, with each snake_case JSON
 * key fixed by SerialName.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so an instance can carry any subset of
 * settings; whether the null ones are written into the JSON depends on the Json configuration that
 * encodes it.
 */
@Serializable
data class AlertSettingsUpdateDto(
    @SerialName("late_arrival_enabled") val lateArrivalEnabled: Boolean? = null,
    @SerialName("no_news_enabled") val noNewsEnabled: Boolean? = null,
    @SerialName("no_news_minutes") val noNewsMinutes: Int? = null,
    @SerialName("low_battery_enabled") val lowBatteryEnabled: Boolean? = null,
    @SerialName("low_battery_pct") val lowBatteryPct: Int? = null,
    @SerialName("route_deviation_enabled") val routeDeviationEnabled: Boolean? = null,
    @SerialName("late_arrival_grace_minutes") val lateArrivalGraceMinutes: Int? = null,
    @SerialName("app_changes_enabled") val appChangesEnabled: Boolean? = null,
)
