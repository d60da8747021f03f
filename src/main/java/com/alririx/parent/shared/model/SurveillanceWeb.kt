/*
 * Groups web events with an enabled flag, total, limit, offset and retention days.
 */
package com.alririx.parent.shared.model

data class SurveillanceWeb(
    val enabled: Boolean,
    val total: Int,
    val limit: Int,
    val offset: Int,
    val retentionDays: Int,
    val events: List<SurveillanceWebEvent>,
)
