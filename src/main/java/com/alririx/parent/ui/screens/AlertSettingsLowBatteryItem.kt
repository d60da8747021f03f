/*
 * Shows the low-battery alert as a toggle card with a percentage stepper inside it; both controls
 * read current and write an edited copy of it into draft, leaving current unchanged.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.shared.model.AlertSettings

@Composable
internal fun LazyItemScope.AlertSettingsLowBatteryItem(
    current: AlertSettings,
    draft: MutableState<AlertSettings>,
) {
    AlertToggleCard(
        icon = Icons.Default.BatteryAlert,
        title = stringResource(R.string.alert_settings_low_battery),
        body = stringResource(R.string.alert_settings_low_battery_body),
        checked = current.lowBatteryEnabled,
        onCheckedChange = { draft.value = current.copy(lowBatteryEnabled = it) },
    ) {
        // These bounds span ten percentages, 5, 10 and so on up to 50; a change copies current
        // with only lowBatteryPct replaced.
        StepperRow(
            label = stringResource(R.string.alert_settings_low_battery_pct),
            value = current.lowBatteryPct,
            min = 5,
            max = 50,
            step = 5,
            unit = stringResource(R.string.alert_settings_percent_suffix),
            onChange = { draft.value = current.copy(lowBatteryPct = it) },
        )
    }
}
