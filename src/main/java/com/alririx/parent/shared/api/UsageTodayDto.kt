/*
 * Decodes today's usage payload into a serializable class and converts it field for field into the
 * domain UsageToday. Only date is required, so a payload carrying just a date decodes with zero
 * counters, enabled false and both nullable remaining values null.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageToday
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape for today's usage (snake_case, nullable
 * `remaining_seconds`). Mapped to [UsageToday] via [toDomain].
 */
@Serializable
public data class UsageTodayDto(
    public val date: String,
    @SerialName("total_seconds") public val totalSeconds: Int = 0,
    @SerialName("limit_minutes") public val limitMinutes: Int = 0,
    @SerialName("remaining_seconds") public val remainingSeconds: Int? = null,
    @SerialName("enabled") public val enabled: Boolean = false,
    // Bonus time: decoded with defaults when the fields are absent.
    @SerialName("bonus_granted_seconds") public val bonusGrantedSeconds: Int = 0,
    @SerialName("bonus_used_seconds") public val bonusUsedSeconds: Int = 0,
    @SerialName("bonus_remaining_seconds") public val bonusRemainingSeconds: Int = 0,
    @SerialName("restriction_seconds") public val restrictionSeconds: Int = 0,
    @SerialName("total_remaining_seconds") public val totalRemainingSeconds: Int? = null,
) {
    /**
     * Copies every field unchanged, with no unit conversion, so limitMinutes stays in minutes
     * beside second-based counters. Null remainingSeconds and totalRemainingSeconds pass through
     * as null rather than being derived from the totals.
     */
    public fun toDomain(): UsageToday = UsageToday(
        date = date,
        totalSeconds = totalSeconds,
        limitMinutes = limitMinutes,
        remainingSeconds = remainingSeconds,
        enabled = enabled,
        bonusGrantedSeconds = bonusGrantedSeconds,
        bonusUsedSeconds = bonusUsedSeconds,
        bonusRemainingSeconds = bonusRemainingSeconds,
        restrictionSeconds = restrictionSeconds,
        totalRemainingSeconds = totalRemainingSeconds,
    )
}
