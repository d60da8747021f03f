/*
 * Builds the JSON request body for updating usage limits; from copies a UsageLimits model field by
 * field and maps each per-app limit to a UsageLimitDto.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageLimits
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding, but globalMessage has no default and must
 * always be supplied.
 */
@Serializable
data class UsageLimitsUpdateRequest(
    val enabled: Boolean,
    @SerialName("global_daily_minutes")
    val globalDailyMinutes: Int = 0,
    @SerialName("daily_minutes_by_day")
    val dailyMinutesByDay: List<Int?> = List(7) { null },
    val action: String = "pause",
    @SerialName("global_message")
    val globalMessage: String,
    val limits: List<UsageLimitDto> = emptyList(),
) {
    companion object {
        /**
         * dailyMinutesByDay is always exactly seven entries: three source values become those
         * three followed by four nulls, and extra values are dropped.
         */
        fun from(limits: UsageLimits): UsageLimitsUpdateRequest = UsageLimitsUpdateRequest(
            enabled = limits.enabled,
            globalDailyMinutes = limits.globalDailyMinutes,
            dailyMinutesByDay = List(7) { index -> limits.dailyMinutesByDay.getOrNull(index) },
            action = limits.action,
            globalMessage = limits.globalMessage,
            limits = limits.limits.map { limit ->
                UsageLimitDto(
                    packageName = limit.packageName,
                    dailyMinutes = limit.dailyMinutes,
                    message = limit.message,
                    enabled = limit.enabled,
                )
            },
        )
    }
}
