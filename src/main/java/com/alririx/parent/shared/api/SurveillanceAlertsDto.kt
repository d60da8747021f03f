/*
 * Decodes the surveillance alerts payload and converts it into the SurveillanceAlerts domain
 * model.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceAlerts
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to values such as tier off.
 */
@Serializable
data class SurveillanceAlertsDto(
    val enabled: Boolean = false,
    @SerialName("source_enabled") val sourceEnabled: Boolean = false,
    val tier: String = "off",
    @SerialName("retention_days") val retentionDays: Int = 90,
    val total: Int = 0,
    val limit: Int = 100,
    val offset: Int = 0,
    val summary: SurveillanceKeywordHitSummaryDto = SurveillanceKeywordHitSummaryDto(),
    val events: List<SurveillanceKeywordHitDto> = emptyList(),
) {
    fun toDomain(): SurveillanceAlerts = SurveillanceAlerts(
        enabled = enabled,
        sourceEnabled = sourceEnabled,
        tier = tier,
        retentionDays = retentionDays,
        total = total,
        summary = summary.toDomain(),
        events = events.map { it.toDomain() },
    )
}
