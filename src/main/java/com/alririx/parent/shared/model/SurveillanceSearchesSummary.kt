/*
 * Per-app search counts plus a keyword-hit tally; each defaults to zero, so omitted counts read as
 * none.
 */
package com.alririx.parent.shared.model

data class SurveillanceSearchesSummary(
    val total: Int = 0,
    val youtube: Int = 0,
    val tiktok: Int = 0,
    val instagram: Int = 0,
    val facebook: Int = 0,
    val snapchat: Int = 0,
    val whatsapp: Int = 0,
    val gmail: Int = 0,
    val chrome: Int = 0,
    val other: Int = 0,
    val withKeywordHit: Int = 0,
)
