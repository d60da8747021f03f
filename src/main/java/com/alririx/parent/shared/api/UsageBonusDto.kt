package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageBonus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only day is required; missing seconds fields decode as zero, a missing apps list as empty and a
 * missing reported_at as null.
 */
@Serializable
data class UsageBonusDto(
    val day: String,
    @SerialName("daily_granted_seconds") val dailyGrantedSeconds: Int = 0,
    @SerialName("daily_used_seconds") val dailyUsedSeconds: Int = 0,
    @SerialName("daily_remaining_seconds") val dailyRemainingSeconds: Int = 0,
    @SerialName("daily_restriction_seconds") val dailyRestrictionSeconds: Int = 0,
    val apps: List<UsageBonusAppDto> = emptyList(),
    @SerialName("reported_at") val reportedAt: String? = null,
) {
    /**
     * Copies values as received; nothing is recomputed. Apps keep their order.
     */
    fun toDomain(): UsageBonus = UsageBonus(
        day = day,
        dailyGrantedSeconds = dailyGrantedSeconds,
        dailyUsedSeconds = dailyUsedSeconds,
        dailyRemainingSeconds = dailyRemainingSeconds,
        dailyRestrictionSeconds = dailyRestrictionSeconds,
        apps = apps.map { it.toDomain() },
        reportedAt = reportedAt,
    )
}
