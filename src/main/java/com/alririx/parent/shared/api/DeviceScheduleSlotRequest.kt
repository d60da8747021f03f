/*
 * Serializable request body for one weekly schedule slot; the day and preset key use snake_case
 * JSON names, while message, enabled and preset key have defaults.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceScheduleSlotRequest(
    @SerialName("day_of_week") val dayOfWeek: Int,
    val start: String,
    val end: String,
    val message: String = "",
    val enabled: Boolean = true,
    @SerialName("preset_key") val presetKey: String? = null,
)
