/*
 * Wraps an event list with its enabled flag, tier and retention days.
 */
package com.alririx.parent.shared.model

data class SurveillanceEvents(
    val enabled: Boolean,
    val tier: String,
    val retentionDays: Int,
    val events: List<SurveillanceEvent>
)
