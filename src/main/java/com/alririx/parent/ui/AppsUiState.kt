/*
 * Immutable state for a device's app-rules screen: the app list with its search and filter, the
 * saved and draft policy modes and rule maps, and flags for loading and saving.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.AppPolicyMode
import com.alririx.parent.shared.model.AppRuleState
import com.alririx.parent.shared.model.DeviceApp
import com.alririx.parent.shared.model.DeviceAppFilter

data class AppsUiState(
    val deviceId: String = "",
    val loading: Boolean = false,
    val loadError: Boolean = false,
    val apps: List<DeviceApp> = emptyList(),
    val search: String = "",
    val filter: DeviceAppFilter = DeviceAppFilter.ALL,
    val savedMode: AppPolicyMode = AppPolicyMode.ALLOWLIST,
    val draftMode: AppPolicyMode = AppPolicyMode.ALLOWLIST,
    val baseline: Map<String, AppRuleState> = emptyMap(),
    val draft: Map<String, AppRuleState> = emptyMap(),
    val changeCount: Int = 0,
    val saving: Boolean = false,
    val saveError: SecurityActionError? = null,
    val saved: Boolean = false,
) {
    /**
     * Reads only changeCount and never compares draft with baseline, so a changeCount of 0 reports
     * clean and any positive count reports dirty.
     */
    val dirty: Boolean get() = changeCount > 0
}
