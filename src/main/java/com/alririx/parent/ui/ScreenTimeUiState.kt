package com.alririx.parent.ui

import com.alririx.parent.shared.model.DeviceApp
import com.alririx.parent.shared.model.DeviceUsage
import com.alririx.parent.shared.model.UsageLimits
import com.alririx.parent.shared.model.UsageLimitsError
import com.alririx.parent.shared.model.UsageSummary

/** UI state for the App restrictions ("Screen Time") screen. */
data class ScreenTimeUiState(
    val deviceId: String = "",
    val loading: Boolean = false,
    val loadError: Boolean = false,
    val limits: UsageLimits? = null,
    val draft: UsageLimits? = null,
    val apps: List<DeviceApp> = emptyList(),
    val summary: UsageSummary? = null,
    val usageToday: DeviceUsage? = null,
    /** Number of unsaved edits; the state is dirty while it is above zero. */
    val changeCount: Int = 0,
    val saving: Boolean = false,
    val saveError: SecurityActionError? = null,
    val validationError: UsageLimitsError? = null,
    val saved: Boolean = false,
) {
    /**
     * Derived only from changeCount, so it stays true even when draft again equals limits; only
     * resetting changeCount to zero or below clears it. For example, two edits give 2 and true,
     * and -1 gives false.
     */
    val dirty: Boolean get() = changeCount > 0

    /** Foreground seconds for [packageName] on the first usage day, or null if not found. */
    fun usageSeconds(packageName: String): Int? =
        usageToday?.days?.firstOrNull()?.apps?.firstOrNull { it.packageName == packageName }
            ?.foregroundSeconds
}
