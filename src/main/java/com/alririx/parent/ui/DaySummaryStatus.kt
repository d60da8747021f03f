/*
 * Classifies a day summary as EMPTY, PARTIAL or COMPLETE.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.DaySummary

/** Maps a summary to its date status. */
fun dayDateStatus(summary: DaySummary?): DayDateStatus {
    if (summary == null) return DayDateStatus.EMPTY
    // An observable window with no events still yields EMPTY.
    val observable = summary.window.observable && summary.events.isNotEmpty()
    if (!observable) return DayDateStatus.EMPTY
    // Any single failing check, e.g. retentionLimited true, downgrades to PARTIAL.
    val complete = summary.flags.dataComplete &&
        !summary.window.partial &&
        !summary.window.retentionLimited &&
        !summary.window.truncatedBeforePairing
    return if (complete) DayDateStatus.COMPLETE else DayDateStatus.PARTIAL
}
