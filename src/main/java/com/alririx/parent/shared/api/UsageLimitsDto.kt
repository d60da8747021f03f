package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageBonus
import com.alririx.parent.shared.model.UsageLimits
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Wire shape for usage limits: snake_case field names on the wire, mapped to
// the camelCase domain model by toDomain(). Every field has a default, so
// missing fields fall back to those defaults when decoding.
@Serializable
data class UsageLimitsDto(
    val enabled: Boolean = false,
    @SerialName("global_daily_minutes") val globalDailyMinutes: Int = 0,
    // Per-day minute budgets indexed by day of week; entries may be null.
    @SerialName("daily_minutes_by_day") val dailyMinutesByDay: List<Int?> = emptyList(),
    @SerialName("today_daily_minutes") val todayDailyMinutes: Int = 0,
    @SerialName("today_day_of_week") val todayDayOfWeek: Int = 0,
    val action: String = "pause",
    @SerialName("global_message") val globalMessage: String = "",
    val limits: List<UsageLimitDto> = emptyList(),
    val bonus: UsageBonusDto? = null,
    @SerialName("bonus_reported_at") val bonusReportedAt: String? = null,
) {
    /**
     * Converts to the domain model, always with exactly 7 day entries: [60, null, 30] becomes [60,
     * null, 30, null, null, null, null], and a 9-entry list loses its last two. Action and
     * bonusReportedAt are passed through as received and are not checked here; a null bonus stays
     * null.
     */
    fun toDomain(): UsageLimits = UsageLimits(
        enabled = enabled,
        globalDailyMinutes = globalDailyMinutes,
        // Pad/trim to exactly 7 entries; missing days become null.
        dailyMinutesByDay = List(7) { dailyMinutesByDay.getOrNull(it) },
        todayDailyMinutes = todayDailyMinutes,
        todayDayOfWeek = todayDayOfWeek,
        action = action,
        globalMessage = globalMessage,
        limits = limits.map(UsageLimitDto::toDomain),
        bonus = bonus?.toDomain(),
        bonusReportedAt = bonusReportedAt,
    )
}
