/*
 * Decodes the paged searches payload and converts it, with its nested summary and rows, into the
 * SurveillanceSearches domain model.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceSearches
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any field still decodes; an absent
 * retention_days yields 90.
 */
@Serializable
/**
 * Wire-form of the paged Searches list. Top-level totals + current page
 * + the buckets summary + the per-row list.
 */
data class SurveillanceSearchesDto(
    val enabled: Boolean = false,
    @SerialName("source_enabled") val sourceEnabled: Boolean = false,
    val permission: String = "unknown",
    val tier: String = "off",
    @SerialName("retention_days") val retentionDays: Int = 90,
    val total: Int = 0,
    val limit: Int = 100,
    val offset: Int = 0,
    val summary: SurveillanceSearchesSummaryDto = SurveillanceSearchesSummaryDto(),
    val events: List<SurveillanceSearchDto> = emptyList(),
) {
    /**
     * limit and offset are not passed on; only the flags, totals, converted summary and rows
     * (mapped one by one, in order) reach the domain object.
     */
    fun toDomain(): SurveillanceSearches {
        return SurveillanceSearches(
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
}
