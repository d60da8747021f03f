package com.alririx.parent.shared.model

/**
 * Facts for one day of time history.
 *
 *  - bonusCount / bonusMinutes        — extra-minute grants
 *  - restrictionCount / restrictionMinutes — restrictions
 *  - pendingCount                       — entries still pending
 *  - failedCount                        — entries that failed
 *
 * Minutes per row are carried in bonusMinutesList and restrictionMinutesList.
 */
data class TimeHistoryFacts(
    val bonusCount: Int = 0,
    val bonusMinutes: Int = 0,
    val bonusMinutesList: List<Int> = emptyList(),
    val restrictionCount: Int = 0,
    val restrictionMinutes: Int = 0,
    val restrictionMinutesList: List<Int> = emptyList(),
    val pendingCount: Int = 0,
    val failedCount: Int = 0,
) {
    /** Net add-time this day: bonus minutes minus restriction minutes. */
    val netMinutes: Int get() = bonusMinutes - restrictionMinutes
    /** True when there is anything worth explaining for the day. */
    val hasEntries: Boolean get() = bonusCount > 0 || restrictionCount > 0 || pendingCount > 0 || failedCount > 0
}
