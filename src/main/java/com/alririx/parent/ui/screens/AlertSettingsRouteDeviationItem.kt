/*
 * Shows the route-deviation alert as a single toggle card with no further settings, bound to
 * routeDeviationEnabled.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Route
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.shared.model.AlertSettings

@Composable
internal fun LazyItemScope.AlertSettingsRouteDeviationItem(
    current: AlertSettings,
    draft: MutableState<AlertSettings>,
) {
    // A flip replaces the whole draft with a copy of current, so every other field comes from
    // current, not the earlier draft.
    AlertToggleCard(
        icon = Icons.Default.Route,
        title = stringResource(R.string.alert_settings_route_deviation),
        body = stringResource(R.string.alert_settings_route_deviation_body),
        checked = current.routeDeviationEnabled,
        onCheckedChange = { draft.value = current.copy(routeDeviationEnabled = it) },
    )
}
