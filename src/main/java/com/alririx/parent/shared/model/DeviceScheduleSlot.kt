package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * A single schedule time window.
 *
 * @property dayOfWeek Day of the week this slot applies to.
 * @property start     Start time of the slot.
 * @property end       End time of the slot.
 * @property message   Message attached to the slot.
 * @property enabled   Whether this slot is currently active.
 * @property presetKey Optional preset key for the slot.
 */
@Serializable
data class DeviceScheduleSlot(
    val id: String? = null,
    val dayOfWeek: Int,
    val start: String,
    val end: String,
    val message: String = "",
    val enabled: Boolean = true,
    val presetKey: String? = null
)
