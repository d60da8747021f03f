/*
 * Holds one SMS monitoring report: status flags, permission and tier, retention, counts and
 * messages.
 */
package com.alririx.parent.shared.model

data class SurveillanceSms(
    val enabled: Boolean,
    val sourceEnabled: Boolean,
    val permission: String,
    val tier: String,
    val retentionDays: Int,
    val total: Int,
    val summary: SurveillanceSmsSummary,
    val events: List<SurveillanceSmsMessage>,
) {
    /**
     * Only the exact string "denied" counts as denied.
     */
    val permissionDenied: Boolean
        get() = permission == "denied"
}
