/*
 * Shows the app-changes alert as one toggle card in a lazy list, with the switch reading
 * current.appChangesEnabled.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.shared.model.AlertSettings

@Composable
internal fun LazyItemScope.AlertSettingsAppChangesItem(
    current: AlertSettings,
    draft: MutableState<AlertSettings>,
) {
    // A flip stores a copy of current with only appChangesEnabled changed, replacing whatever
    // draft held before.
    AlertToggleCard(
        icon = Icons.Default.SystemUpdate,
        title = stringResource(R.string.alert_settings_app_changes),
        body = stringResource(R.string.alert_settings_app_changes_body),
        checked = current.appChangesEnabled,
        onCheckedChange = { draft.value = current.copy(appChangesEnabled = it) },
    )
}
