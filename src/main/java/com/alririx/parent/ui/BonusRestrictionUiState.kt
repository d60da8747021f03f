/*
 * Holds an immutable snapshot of one device's time-limit screen: the loaded limits, summary,
 * usage, apps and command lists, the load and send flags, and the pending choice of target, mode,
 * minutes and package. Derived properties are recomputed on every read from those fields. The
 * per-app helpers chain a usage lookup, a limit lookup and a bonus lookup into appTimeAdjustments.
 * An error enum for child actions is declared alongside.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.AppTimeAdjustments
import com.alririx.parent.shared.model.DeviceApp
import com.alririx.parent.shared.model.DeviceCommandSummary
import com.alririx.parent.shared.model.DeviceUsage
import com.alririx.parent.shared.model.TimeAdjustmentMode
import com.alririx.parent.shared.model.TimeAdjustmentTarget
import com.alririx.parent.shared.model.TimeAdjustments
import com.alririx.parent.shared.model.TimeHistoryFacts
import com.alririx.parent.shared.model.UsageBonus
import com.alririx.parent.shared.model.UsageBonusApp
import com.alririx.parent.shared.model.UsageLimits
import com.alririx.parent.shared.model.UsageSummary
import com.alririx.parent.shared.model.appTimeAdjustments
import com.alririx.parent.shared.model.timeAdjustments
import com.alririx.parent.shared.model.timeHistoryFacts

data class BonusRestrictionUiState(
    val deviceId: String = "",
    val loading: Boolean = false,
    val loadError: Boolean = false,
    val limits: UsageLimits? = null,
    val summary: UsageSummary? = null,
    val usage: DeviceUsage? = null,
    val apps: List<DeviceApp> = emptyList(),
    val commands: List<DeviceCommandSummary> = emptyList(),
    val history: List<DeviceCommandSummary> = emptyList(),
    val historyLoading: Boolean = false,
    val historyError: Boolean = false,
    val sending: Boolean = false,
    val sendError: SecurityActionError? = null,
    val ackState: TimeAckState = TimeAckState.IDLE,
    val lastAction: TimeAdjustmentAction? = null,
    val selectedTarget: TimeAdjustmentTarget = TimeAdjustmentTarget.DEVICE,
    val selectedMode: TimeAdjustmentMode = TimeAdjustmentMode.BONUS,
    val selectedMinutes: Int = 15,
    val selectedPackageName: String? = null
) {
    /**
     * The summary's bonus wins; the limits' bonus is used only when the summary or its bonus is
     * null.
     */
    val bonus: UsageBonus?
        get() = summary?.bonus ?: limits?.bonus

    /**
     * True once either source carries a bonus, even if usage, apps or commands are still empty.
     */
    val hasSnapshot: Boolean
        get() = bonus != null

    val adjustments: TimeAdjustments
        get() = timeAdjustments(summary?.today, bonus)

    val historyFacts: TimeHistoryFacts
        get() = timeHistoryFacts(history)

    /**
     * Reads only the first entry of usage.days. Returns null for a null or blank name, for missing
     * usage, or when the app is absent from that day.
     */
    fun usageSeconds(packageName: String?): Int? {
        if (packageName.isNullOrBlank()) return null
        return usage?.days?.firstOrNull()?.apps?.firstOrNull { it.packageName == packageName }?.foregroundSeconds
    }

    /**
     * Returns null only when the name or the merged bonus is null.
     */
    fun appBonus(packageName: String?): UsageBonusApp? {
        val value = packageName ?: return null
        return bonus?.app(value)
    }

    /**
     * Returns null unless limits has an entry for this package. Missing usage seconds or a missing
     * bonus are still passed on as null.
     */
    fun appAdjustments(packageName: String?): AppTimeAdjustments? {
        if (packageName.isNullOrBlank()) return null
        val limit = limits?.limits?.firstOrNull { item -> item.packageName == packageName } ?: return null
        return appTimeAdjustments(usageSeconds(packageName), limit.dailyMinutes, appBonus(packageName))
    }
}

enum class ChildActionError {
    INVALID_INPUT,
    RATE_LIMITED,
    NETWORK,
    SERVER,
    SESSION,
    UNKNOWN
}
