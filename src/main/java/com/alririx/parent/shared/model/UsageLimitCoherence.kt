package com.alririx.parent.shared.model

/**
 * Comparison between the global daily screen limit and the per-app daily limits.
 */
data class UsageLimitCoherence(
    val globalMinutes: Int,
    /** Total of the per-app daily minutes. */
    val appMinutesTotal: Int,
    /** Number of per-app limits taken into account. */
    val appCount: Int,
    /** Per-app limits whose own budget is larger than the global limit. */
    val appsOverGlobal: List<String>,
    /** True when the total of the per-app minutes is larger than the global limit. */
    val sumExceedsGlobal: Boolean,
) {
    /** True when any app exceeds the global limit or the per-app total does. */
    val hasWarning: Boolean get() = appsOverGlobal.isNotEmpty() || sumExceedsGlobal
}
