/*
 * Holds one day's serializable bonus totals in seconds with per-app entries, and offers an
 * activity check and lookup by package name.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageBonus(
    val day: String,
    val dailyGrantedSeconds: Int = 0,
    val dailyUsedSeconds: Int = 0,
    val dailyRemainingSeconds: Int = 0,
    val dailyRestrictionSeconds: Int = 0,
    val apps: List<UsageBonusApp> = emptyList(),
    val reportedAt: String? = null,
) {
    /**
     * Used or remaining seconds alone don't make this true.
     */
    val hasActivity: Boolean
        get() = dailyGrantedSeconds > 0 ||
            dailyRestrictionSeconds > 0 ||
            apps.any { it.hasActivity }

    /**
     * Returns the first match, or null when none matches.
     */
    fun app(packageName: String): UsageBonusApp? =
        apps.firstOrNull { it.packageName == packageName }
}
