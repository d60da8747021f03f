/*
 * Holds one day-summary screen's state: child, device, date, loaded summary, and loading and error
 * flags.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.DaySummary

data class DaySummaryState(
    val childId: String? = null,
    val childName: String = "",
    val deviceId: String? = null,
    val date: String = "",
    val summary: DaySummary? = null,
    val loading: Boolean = false,
    val error: Boolean = false,
)
