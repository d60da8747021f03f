/*
 * Helpers for daily usage-limit settings: they split durations for display, size usage bars,
 * normalize and validate a draft, check per-app caps against the global cap, count edits against
 * the saved settings, and add or remove per-app limits. Every function returns new values, and
 * UsageLimits changes only through copy. Running normalizeUsageLimits before validateUsageLimits
 * means the blank and duplicate checks see trimmed package names.
 */
package com.alririx.parent.shared.model

/** Splits seconds into hours and minutes; flags a positive duration shorter than one minute. */
fun usageDuration(seconds: Int): UsageDuration =
    if (seconds <= 0) {
        UsageDuration(0, 0, false)
    } else {
        // Whole minutes, truncated. For example, 3725 s gives 62 min, which is 1 h 2 m; 45 s gives
        // 0 min and is flagged as under a minute.
        val total = seconds / 60
        UsageDuration(total / 60, total % 60, total == 0)
    }

/** Fill fraction for a usage bar relative to the given maximum; 0 when either value is non-positive. */
fun usageBarFraction(seconds: Int, maxSeconds: Int): Float {
    if (seconds <= 0 || maxSeconds <= 0) return 0f
    return (seconds.toFloat() / maxSeconds).coerceIn(0f, 1f)
}

fun normalizeUsageLimits(
    draft: UsageLimits,
    fallbackGlobalMessage: String,
): UsageLimits =
    draft.copy(
        dailyMinutesByDay = List(7) { index -> draft.dailyMinutesByDay.getOrNull(index) },
        action = UsageAction.fromWire(draft.action).wireValue,
        globalMessage = draft.globalMessage.trim().ifBlank { fallbackGlobalMessage.trim() },
        limits = draft.limits
            .map { item -> item.copy(packageName = item.packageName.trim(), message = item.message.trim()) }
            .sortedBy { it.packageName },
    )

fun validateUsageLimits(limits: UsageLimits): UsageLimitsError? =
    when {
        // Checks run in order and only the first failure is returned.
        limits.globalDailyMinutes !in 0..1440 -> UsageLimitsError.GLOBAL_MINUTES_RANGE
        limits.globalMessage.isBlank() -> UsageLimitsError.GLOBAL_MESSAGE_BLANK
        limits.dailyMinutesByDay.any { it != null && it !in 0..1440 } -> UsageLimitsError.DAY_MINUTES_RANGE
        limits.limits.size > 100 -> UsageLimitsError.TOO_MANY_APPS
        limits.limits.any { it.packageName.isBlank() } -> UsageLimitsError.APP_PACKAGE_BLANK
        // A per-app cap must be at least 1 minute, while global and day caps may be 0.
        limits.limits.any { it.dailyMinutes !in 1..1440 } -> UsageLimitsError.APP_MINUTES_RANGE
        // Package names are compared exactly here, without trimming.
        limits.limits.map { it.packageName }.distinct().size != limits.limits.size -> UsageLimitsError.DUPLICATE_APP
        else -> null
    }

fun usageLimitCoherence(limits: UsageLimits): UsageLimitCoherence {
    if (!limits.enabled) {
        return UsageLimitCoherence(0, 0, 0, emptyList(), false)
    }
    val global = limits.globalDailyMinutes.coerceAtLeast(0)
    val active = limits.limits.filter { it.enabled && it.dailyMinutes > 0 }
    val perApp = active.sumOf { it.dailyMinutes }
    // A global cap of 0 disables both comparisons. Example: global 60 and active apps at 30 and 45
    // give perApp 75, so exceeds is true, but no single app is over 60.
    val exceeds = global > 0 && perApp > global
    val overGlobal =
        if (global > 0) active.filter { it.dailyMinutes > global }.map { it.packageName } else emptyList()
    return UsageLimitCoherence(global, perApp, active.size, overGlobal, exceeds)
}

fun countUsageLimitChanges(saved: UsageLimits?, draft: UsageLimits?): Int {
    if (saved == null || draft == null) return 0
    var count = 0
    // Each changed top-level field adds one.
    if (saved.enabled != draft.enabled) count++
    if (saved.globalDailyMinutes != draft.globalDailyMinutes) count++
    if (saved.dailyMinutesByDay != draft.dailyMinutesByDay) count++
    if (saved.action != draft.action) count++
    if (saved.globalMessage.trim() != draft.globalMessage.trim()) count++
    val savedByPkg = saved.limits.associateBy { it.packageName }
    val draftByPkg = draft.limits.associateBy { it.packageName }
    // Union of keys, so a package present on only one side counts as one change. With duplicate
    // names, associateBy keeps the last entry.
    val packages = savedByPkg.keys + draftByPkg.keys
    count += packages.count { packageName ->
        val before = savedByPkg[packageName]
        val after = draftByPkg[packageName]
        before?.dailyMinutes != after?.dailyMinutes ||
            before?.message?.trim() != after?.message?.trim() ||
            before?.enabled != after?.enabled
    }
    return count
}

/** The cap for one weekday: the day override when set, else the global default. */
fun UsageLimits.dailyMinutesFor(dayIndex: Int): Int =
    dailyMinutesByDay.getOrNull(dayIndex) ?: globalDailyMinutes

/** Adds or replaces a per-app limit, keyed by package name. */
fun upsertUsageLimit(limits: List<UsageLimit>, limit: UsageLimit): List<UsageLimit> =
    limits.filterNot { it.packageName == limit.packageName } + limit

/** Removes a per-app limit. No-op when the package has no limit. */
fun removeUsageLimit(limits: List<UsageLimit>, packageName: String): List<UsageLimit> =
    limits.filterNot { it.packageName == packageName }

/**
 * The replaced or new limit is appended at the end, so the list is no longer sorted.
 */
fun UsageLimits.withLimit(limit: UsageLimit): UsageLimits =
    copy(limits = upsertUsageLimit(limits, limit))

fun UsageLimits.withoutLimit(packageName: String): UsageLimits =
    copy(limits = removeUsageLimit(limits, packageName))
