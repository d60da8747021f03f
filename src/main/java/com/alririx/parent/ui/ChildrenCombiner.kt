package com.alririx.parent.ui

import com.alririx.parent.data.DemoChild
import com.alririx.parent.data.ParentPrefs
import com.alririx.parent.shared.model.Alert

/** Children to show: none while the session is restoring or no list is available yet. */
suspend fun combineChildren(
    prefs: ParentPrefs,
    alerts: List<Alert>,
    childrenList: List<DemoChild>?,
    loading: Boolean,
    authState: AuthUiState,
): List<DemoChild> = when {
    // Restoring takes precedence over any list, so no children show until the session is restored.
    authState.restoring -> emptyList()
    childrenList == null -> emptyList()
    else -> childrenList
}
