/*
 * Pure functions that turn usage and bonus payloads into remaining-time breakdowns for the whole
 * device and for single apps. They also project how a bonus or restriction of some minutes would
 * move a total, and summarize grant_time commands. No state is shared, and each result depends
 * only on its arguments.
 */
package com.alririx.parent.shared.model

/**
 * The bonus counts only for the same day as today; otherwise the values come from today.
 * If the total remaining did not arrive, it is derived from the limit, bonus, restriction
 * and time already used.
 */
fun timeAdjustments(today: UsageToday?, bonus: UsageBonus?): TimeAdjustments {
    // A bonus from another day is dropped, so the fields below fall back to today's values; with
    // no today at all, any bonus is kept.
    val sameDayBonus = bonus?.takeIf { today == null || it.day == today.date }

    val granted = sameDayBonus?.dailyGrantedSeconds ?: today?.bonusGrantedSeconds ?: 0
    val used = sameDayBonus?.dailyUsedSeconds ?: today?.bonusUsedSeconds ?: 0
    val remaining = sameDayBonus?.dailyRemainingSeconds ?: today?.bonusRemainingSeconds ?: 0
    val restriction = sameDayBonus?.dailyRestrictionSeconds ?: today?.restrictionSeconds ?: 0

    // A limit of zero or less means no limit: total stays null and the base remaining falls back
    // to today's remainingSeconds.
    val hasLimit = today != null && today.limitMinutes > 0
    val baseLimit = if (hasLimit) today.limitMinutes * 60 else null
    val total = if (!hasLimit) {
        null
    } else {
        val fromPayload = today?.totalRemainingSeconds
        if (fromPayload != null) {
            fromPayload
        } else {
            val base = baseLimit ?: 0
            // Example: a 60-minute limit gives 3600; plus 600 granted, minus 300 restriction and
            // 1800 used, leaves 2100, floored at 0.
            maxOf(0, base + granted - restriction - (today?.totalSeconds ?: 0))
        }
    }

    // Base remaining is the total minus the unused bonus; with the numbers above and 600 bonus
    // remaining it is 1500.
    val baseRemaining = when (total) {
        null -> today?.remainingSeconds
        else -> maxOf(0, total - remaining)
    }

    return TimeAdjustments(
        usageSeconds = today?.totalSeconds,
        baseLimitSeconds = baseLimit,
        baseRemainingSeconds = baseRemaining,
        bonusGrantedSeconds = granted,
        bonusUsedSeconds = used,
        bonusRemainingSeconds = remaining,
        restrictionSeconds = restriction,
        totalRemainingSeconds = total,
    )
}

fun appTimeAdjustments(
    usageSeconds: Int?,
    limitMinutes: Int,
    bonus: UsageBonusApp?,
): AppTimeAdjustments {
    val granted = bonus?.grantedSeconds ?: 0
    val used = bonus?.usedSeconds ?: 0
    val remaining = bonus?.remainingSeconds ?: 0
    val restriction = bonus?.restrictionSeconds ?: 0

    // Without a positive limit, only usage and the bonus fields are passed; the limit and
    // remaining fields are not set.
    if (limitMinutes <= 0) {
        return AppTimeAdjustments(
            usageSeconds = usageSeconds,
            bonusGrantedSeconds = granted,
            bonusUsedSeconds = used,
            bonusRemainingSeconds = remaining,
            restrictionSeconds = restriction,
        )
    }

    val baseLimit = limitMinutes * 60
    val baseRemaining = usageSeconds?.let {
        // Usage beyond the bonus already used counts against the base: a 30-minute limit (1800),
        // usage 1200 and 300 used give 900 here and 900 base remaining with no restriction.
        val consumedBonus = maxOf(0, it - used)
        maxOf(0, baseLimit - restriction - consumedBonus)
    }

    // Total remaining adds the unused bonus to the base and is null when usage is unknown.
    return AppTimeAdjustments(
        usageSeconds = usageSeconds,
        baseLimitSeconds = baseLimit,
        baseRemainingSeconds = baseRemaining,
        bonusGrantedSeconds = granted,
        bonusUsedSeconds = used,
        bonusRemainingSeconds = remaining,
        restrictionSeconds = restriction,
        totalRemainingSeconds = baseRemaining?.plus(remaining),
    )
}

fun projectedTotalSeconds(
    currentSeconds: Int?,
    mode: TimeAdjustmentMode,
    minutes: Int,
): Int? {
    val value = currentSeconds ?: return null
    // Negative minutes count as zero, and a restriction cannot push the total below zero, so 600
    // seconds minus 15 minutes gives 0.
    val delta = minutes.coerceAtLeast(0) * 60
    return when (mode) {
        TimeAdjustmentMode.BONUS -> value + delta
        TimeAdjustmentMode.RESTRICTION -> maxOf(0, value - delta)
    }
}

/**
 * Negative inputs are clamped to zero before the minutes are added as seconds.
 */
fun projectedBonusSeconds(
    currentGrantedSeconds: Int,
    minutes: Int,
): Int = currentGrantedSeconds.coerceAtLeast(0) + minutes.coerceAtLeast(0) * 60

fun timeHistoryFacts(commands: List<DeviceCommandSummary>): TimeHistoryFacts {
    // Pending and failed counts use every grant_time command, while bonus and restriction figures
    // use only done ones.
    val timeCommands = commands.filter { it.command == "grant_time" }
    // Done commands are ordered by createdAt as text, with a missing timestamp sorting first, so
    // the minutes lists follow that order.
    val applied = timeCommands
        .filter { it.isDone }
        .sortedBy { it.createdAt.orEmpty() }
    val bonus = applied.filter { it.isBonus }
    val restriction = applied.filter { it.isRestriction }
    val bonusMinutes = bonus.map { it.minutes?.coerceAtLeast(0) ?: 0 }
    val restrictionMinutes = restriction.map { it.minutes?.coerceAtLeast(0) ?: 0 }
    return TimeHistoryFacts(
        bonusCount = bonus.size,
        bonusMinutes = bonusMinutes.sum(),
        bonusMinutesList = bonusMinutes,
        restrictionCount = restriction.size,
        restrictionMinutes = restrictionMinutes.sum(),
        restrictionMinutesList = restrictionMinutes,
        pendingCount = timeCommands.count { it.isPending },
        failedCount = timeCommands.count { it.isFailed || it.isCancelled },
    )
}

/**
 * Only grant_time commands with a positive minute count qualify; null minutes count as zero.
 */
fun isTimeAdjustmentCommand(command: DeviceCommandSummary): Boolean =
    command.command == "grant_time" && (command.minutes ?: 0) > 0

fun timeCommandsForTarget(
    commands: List<DeviceCommandSummary>,
    packageName: String?,
): List<DeviceCommandSummary> =
    commands.filter { command ->
        if (packageName == null) {
            // A null target selects commands with a null or blank package; otherwise the package
            // must match exactly.
            command.packageName.isNullOrBlank()
        } else {
            command.packageName == packageName
        }
    }
