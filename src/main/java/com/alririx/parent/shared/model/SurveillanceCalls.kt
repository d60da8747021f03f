/*
 * Bundles call-history settings, a counts summary and the call list; permissionDenied is true only
 * for the exact string "denied".
 */
package com.alririx.parent.shared.model

data class SurveillanceCalls(
    val enabled: Boolean,
    val sourceEnabled: Boolean,
    val permission: String,
    val tier: String,
    val retentionDays: Int,
    val total: Int,
    val summary: SurveillanceCallsSummary,
    val events: List<SurveillanceCall>
) {
    val permissionDenied: Boolean
        get() = permission == "denied"
}
