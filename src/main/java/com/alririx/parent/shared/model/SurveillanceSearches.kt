/*
 * Bundles monitored search events with per-app counts, retention and the access flags that gate
 * them.
 */
package com.alririx.parent.shared.model

data class SurveillanceSearches(
    val enabled: Boolean,
    val sourceEnabled: Boolean,
    val permission: String,
    val tier: String,
    val retentionDays: Int,
    val total: Int,
    val summary: SurveillanceSearchesSummary,
    val events: List<SurveillanceSearch>,
) {
    /**
     * Matches only the exact string "denied".
     */
    val permissionDenied: Boolean get() = permission == "denied"
}
