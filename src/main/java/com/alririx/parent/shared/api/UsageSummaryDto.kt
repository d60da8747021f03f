/*
 * Holds a usage summary as decoded by kotlinx.serialization and maps it into the domain
 * UsageSummary.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * today and week must be present when decoding; a missing top_apps, bonus or bonus_reported_at
 * decodes to an empty list or null.
 */
@Serializable
data class UsageSummaryDto(
    val today: UsageTodayDto,
    val week: UsageWeekDto,
    @SerialName("top_apps")
    val topApps: List<UsageAppDto> = emptyList(),
    val bonus: UsageBonusDto? = null,
    @SerialName("bonus_reported_at")
    val bonusReportedAt: String? = null,
) {
    /**
     * bonusReportedAt is copied as the raw string, unparsed.
     */
    fun toDomain(): UsageSummary = UsageSummary(
        today = today.toDomain(),
        week = week.toDomain(),
        topApps = topApps.map { it.toDomain() },
        bonus = bonus?.toDomain(),
        bonusReportedAt = bonusReportedAt,
    )
}
