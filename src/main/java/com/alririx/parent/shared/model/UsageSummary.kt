/*
 * Serializable snapshot of daily and weekly usage, top apps and optional bonus details, with a
 * check for whether any usage exists.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageSummary(
    val today: UsageToday,
    val week: UsageWeek,
    val topApps: List<UsageApp> = emptyList(),
    val bonus: UsageBonus? = null,
    val bonusReportedAt: String? = null,
) {
    /**
     * True if either total is above zero or any top app is listed; bonus fields are ignored, so a
     * summary with only bonus data reports false.
     */
    val hasData: Boolean
        get() = today.totalSeconds > 0 || week.totalSeconds > 0 || topApps.isNotEmpty()
}
