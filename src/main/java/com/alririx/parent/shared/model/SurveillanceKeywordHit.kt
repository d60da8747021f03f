package com.alririx.parent.shared.model

data class SurveillanceKeywordHit(
    val id: String,
    val sourceType: String,
    val sourceEventId: String,
    val sourceApp: String? = null,
    val sourceLabel: String = "",
    val ruleCode: String?,
    val category: String,
    val severity: String,
    val matchedTerm: String,
    val excerpt: String,
    val occurredAt: String?,
    val reviewStatus: String = "new",
    val reviewedAt: String? = null
) {
    /**
     * Exact, case-sensitive comparison, so "Critical" or other spellings are not critical.
     */
    val isCritical: Boolean
        get() = severity == "critical"

    /**
     * Any status other than exactly "new" counts as reviewed.
     */
    val isReviewed: Boolean
        get() = reviewStatus != "new"

    val displayTerm: String
        get() = matchedTerm.trim()
}
