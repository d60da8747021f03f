package com.alririx.parent.shared.model

/**
 * total is stored rather than counted from events, so they may differ.
 */
data class SurveillanceAlerts(
    val enabled: Boolean,
    val sourceEnabled: Boolean,
    val tier: String,
    val retentionDays: Int,
    val total: Int,
    val summary: SurveillanceKeywordHitSummary,
    val events: List<SurveillanceKeywordHit>,
)
