package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Usage-limit settings. `dailyMinutesByDay` defaults to seven `null` entries,
 * and `action` defaults to "pause".
 */
@Serializable
data class UsageLimits(
    val enabled: Boolean = false,
    val globalDailyMinutes: Int = 0,
    val dailyMinutesByDay: List<Int?> = List(7) { null },
    val todayDailyMinutes: Int = 0,
    val todayDayOfWeek: Int = 0,
    val action: String = "pause",
    val globalMessage: String = "",
    val limits: List<UsageLimit> = emptyList(),
    val bonus: UsageBonus? = null,
    val bonusReportedAt: String? = null,
)
