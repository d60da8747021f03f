package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceCalls
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode to values such as tier "off" or
 * retentionDays 90; two keys use snake_case names.
 */
@Serializable
data class SurveillanceCallsDto(
    val enabled: Boolean = false,
    @SerialName("source_enabled") val sourceEnabled: Boolean = false,
    val permission: String = "unknown",
    val tier: String = "off",
    @SerialName("retention_days") val retentionDays: Int = 90,
    val total: Int = 0,
    val limit: Int = 100,
    val offset: Int = 0,
    val summary: SurveillanceCallsSummaryDto = SurveillanceCallsSummaryDto(),
    val events: List<SurveillanceCallDto> = emptyList(),
) {
    /**
     * Copies every field except limit and offset into the model, keeping the order of events.
     */
    fun toDomain() = SurveillanceCalls(
        enabled = enabled,
        sourceEnabled = sourceEnabled,
        permission = permission,
        tier = tier,
        retentionDays = retentionDays,
        total = total,
        summary = summary.toDomain(),
        events = events.map { it.toDomain() },
    )
}
