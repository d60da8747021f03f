/*
 * Pairs a device schedule slot with a count of days ahead.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.shared.model.DeviceScheduleSlot

data class NextScheduleSlot(
    val daysAhead: Int,
    val slot: DeviceScheduleSlot,
)
