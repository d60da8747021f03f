/*
 * Describes one keyword-hit list item as it is exchanged in serialized form, and turns it into the
 * shared SurveillanceKeywordHit model. The wire field names are in snake_case and map to Kotlin
 * properties. Defaults let a payload that omits a field still decode. For example, a payload
 * without review_status is read as "new".
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceKeywordHit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keyword hit list item (with review status).
 */
@Serializable
data class SurveillanceKeywordHitDto(
    val id: String = "",
    @SerialName("source_type") val sourceType: String = "custom",
    @SerialName("source_event_id") val sourceEventId: String = "",
    @SerialName("source_app") val sourceApp: String? = null,
    @SerialName("source_label") val sourceLabel: String = "",
    @SerialName("rule_code") val ruleCode: String? = null,
    val category: String = "other",
    val severity: String = "info",
    @SerialName("matched_term") val matchedTerm: String = "",
    val excerpt: String = "",
    @SerialName("occurred_at") val occurredAt: String? = null,
    @SerialName("review_status") val reviewStatus: String = "new",
    @SerialName("reviewed_at") val reviewedAt: String? = null,
) {
    /**
     * Copies every property one-to-one by name, so nullable fields stay null and strings such as
     * severity or occurredAt pass through without validation or parsing.
     */
    fun toDomain() = SurveillanceKeywordHit(
        id = id,
        sourceType = sourceType,
        sourceEventId = sourceEventId,
        sourceApp = sourceApp,
        sourceLabel = sourceLabel,
        ruleCode = ruleCode,
        category = category,
        severity = severity,
        matchedTerm = matchedTerm,
        excerpt = excerpt,
        occurredAt = occurredAt,
        reviewStatus = reviewStatus,
        reviewedAt = reviewedAt,
    )
}
