/*
 * Decodes a keyword-hit summary from serialized data and converts it into the domain
 * SurveillanceKeywordHitSummary.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceKeywordHitSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing field decodes as zero or an empty map; two properties
 * use snake_case wire names.
 */
@Serializable
data class SurveillanceKeywordHitSummaryDto(
    val total: Int = 0,
    val critical: Int = 0,
    val warning: Int = 0,
    val info: Int = 0,
    val new: Int = 0,
    val confirmed: Int = 0,
    @SerialName("false_positive") val falsePositive: Int = 0,
    @SerialName("by_category") val byCategory: Map<String, Int> = emptyMap(),
) {
    /**
     * Copies each field unchanged into the domain model.
     */
    fun toDomain() = SurveillanceKeywordHitSummary(
        total = total,
        critical = critical,
        warning = warning,
        info = info,
        new = new,
        confirmed = confirmed,
        falsePositive = falsePositive,
        byCategory = byCategory,
    )
}
