package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Usage history, grouped by day.
 */
@Serializable
data class DeviceUsage(
    val days: List<UsageDay> = emptyList()
) {
    /** Total usage time across all days, in seconds. */
    val totalSeconds: Int get() = days.sumOf { it.totalSeconds }

    /** Whether any day has recorded usage. */
    val hasData: Boolean get() = days.any { it.totalSeconds > 0 }
}
