package com.alririx.parent.ui

import kotlinx.coroutines.flow.update

internal suspend fun ParentViewModel.loadSecurity(
    silent: Boolean,
    childId: String,
    deviceId: String,
) {
    // A silent refresh leaves the loading and error flags untouched.
    if (!silent) _security.update { it.copy(loading = true, refreshError = false) }
    // Each call is caught separately, so one failure does not skip the others.
    val securityRes = runCatching { api.deviceSecurity(childId, deviceId) }
    val commandsRes = runCatching { api.deviceCommands(childId, deviceId, 20) }
    val scheduleRes = runCatching { api.deviceSchedule(childId, deviceId) }

    securityRes.onSuccess { s ->
        _security.update {
            it.copy(loading = false, refreshError = false, security = s)
        }
    }.onFailure {
        _security.update {
            it.copy(loading = false, refreshError = true)
        }
    }
    commandsRes.onSuccess { cmds ->
        _security.update { it.copy(commands = cmds) }
    }
    scheduleRes.onSuccess { sch ->
        // After each refresh the current schedule becomes the "unchanged" reference;
        // but if the user edited during the refresh (scheduleDirty), the reference map is left alone
        _security.update {
            if (it.scheduleDirty) it.copy(schedule = sch)
            else it.copy(schedule = sch, scheduleDraft = null)
        }
    }
}
