package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceUsage
import com.alririx.parent.shared.model.UsageSummary

/** Screen-local VM state for the Usage screen. */
data class UsageUiState(
    /** Device the Usage screen acts on. */
    val deviceId: String = "",
    val range: UsageRange = UsageRange.WEEK,
    val loading: Boolean = false,
    val loadError: Boolean = false,
    /** Usage summary for the selected range. Null until loaded. */
    val summary: UsageSummary? = null,
    /** Device usage data. Null until loaded. */
    val usage: DeviceUsage? = null
)
