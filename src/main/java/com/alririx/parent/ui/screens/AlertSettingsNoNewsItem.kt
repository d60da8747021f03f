/*
 * Shows the no-news alert as a toggle card holding a minutes stepper; the toggle writes
 * noNewsEnabled and the stepper writes noNewsMinutes, each into a new copy of current stored in
 * draft.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.shared.model.AlertSettings

/**
 * The silent-child (no report) alert. Carries a stepper row underneath
 * the toggle so the parent can pick the silence threshold in minutes.
 */
@Composable
internal fun LazyItemScope.AlertSettingsNoNewsItem(
    current: AlertSettings,
    draft: MutableState<AlertSettings>,
) {
    // Both controls display values from current, not from draft.
    AlertToggleCard(
        icon = Icons.Default.Notifications,
        title = stringResource(R.string.alert_settings_no_news),
        body = stringResource(R.string.alert_settings_no_news_body),
        checked = current.noNewsEnabled,
        onCheckedChange = { draft.value = current.copy(noNewsEnabled = it) },
    ) {
        // Bounds of 10 to 240 in steps of 5 cover 47 values, the top one being four hours.
        StepperRow(
            label = stringResource(R.string.alert_settings_no_news_minutes),
            value = current.noNewsMinutes,
            min = 10,
            max = 240,
            step = 5,
            unit = stringResource(R.string.alert_settings_minutes_suffix),
            onChange = { draft.value = current.copy(noNewsMinutes = it) },
        )
    }
}
