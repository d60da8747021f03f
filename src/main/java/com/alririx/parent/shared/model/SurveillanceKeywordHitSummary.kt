package com.alririx.parent.shared.model

/**
 * All counts default to zero, so a default instance describes no hits.
 */
data class SurveillanceKeywordHitSummary(
    val total: Int = 0,
    val critical: Int = 0,
    val warning: Int = 0,
    val info: Int = 0,
    val new: Int = 0,
    val confirmed: Int = 0,
    val falsePositive: Int = 0,
    val byCategory: Map<String, Int> = emptyMap()
)
