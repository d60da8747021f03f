/*
 * Builds the parent app's alert settings screen for a child's device, plus the small toggle,
 * stepper and pill controls it uses. The screen reads the children list and the alert-settings
 * state from ParentViewModel and asks it once to load settings for the active child. It then picks
 * one view: a spinner, a no-device card, an error with retry, or the editable list. Every edit
 * replaces a remembered draft with a copied AlertSettings, and Save hands that draft to
 * saveAlertSettings. A child pill calls openAlertSettings with that child's id, which brings in
 * new state that re-seeds the draft.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.model.AlertSettings
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Per-device alert settings. On first composition the settings of the active child's device
 * are loaded; the screen then edits a local copy of them in a lazy list of toggle cards and
 * saves that copy on request. When the family has more than one child a child switcher is
 * shown at the top of the list.
 */
@Composable
fun AlertSettingsScreen(
    viewModel: ParentViewModel,
    onBack: () -> Unit,
) {
    // Theme tokens come from a composition local, so every composable here reads them itself
    // rather than taking them as parameters.
    val tokens = LocalMascotTokens.current
    // Both flows are collected only while the lifecycle is at least STARTED, so no state is
    // gathered while the screen is in the background.
    val children by viewModel.children.collectAsStateWithLifecycle()
    val uiState by viewModel.alertSettings.collectAsStateWithLifecycle()
    // Editable copy of the loaded settings, re-seeded whenever freshly loaded settings arrive
    // (after switching child, or whenever the view model publishes settings again); unsaved edits
    // are dropped at that point.
    val draft = remember(uiState.settings) { mutableStateOf(uiState.settings ?: AlertSettings()) }
    // The Unit key makes this run once each time the screen enters composition. It reads
    // activeChild's value at that moment and does not observe it, so a later change of active
    // child does not reload from here.
    LaunchedEffect(Unit) {
        viewModel.openAlertSettings(viewModel.activeChild.value?.id)
    }

    // Each branch below gives its main content weight(1f), so it fills the height left under the
    // top bar.
    Column(modifier = Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(
            title = stringResource(R.string.alert_settings_title),
            onBack = onBack,
            subtitle = stringResource(R.string.alert_settings_subtitle),
        )

        // The order of these checks matters. Loading comes first, so the spinner wins over a stale
        // error. The no-device case comes before the generic error, so a child without a device is
        // never offered a retry.
        if (uiState.loading) {
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = tokens.primary.toComposeColor())
            }
        } else if (uiState.deviceId == null && uiState.error) {
            // No device bound, so there are no settings to load; the pills still reach the other
            // children.
            if (children.size > 1) {
                // With no device there is no deviceId to compare, so the selected pill is found by
                // child id here, while the list branch below compares device ids.
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    children.forEach { child ->
                        FilterPill(label = child.name, selected = child.id == uiState.childId, onClick = { viewModel.openAlertSettings(child.id) })
                    }
                }
            }
            // The card has no weight, so it sits directly under the pills at the top rather than
            // centred.
            NoDeviceCard()
        } else if (uiState.settings == null && uiState.error) {
            // Loading failed: the error and a retry, not a spinner that never ends.
            Column(Modifier.fillMaxWidth().weight(1f), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(stringResource(R.string.alert_settings_error), color = tokens.textSecondary.toComposeColor())
                // Retry reloads for the child whose load failed, taken from the state, not for the
                // active child.
                TextButton(onClick = { viewModel.openAlertSettings(uiState.childId) }) { Text(stringResource(R.string.common_retry)) }
            }
        } else if (uiState.settings == null) {
            // The settings are absent with no error and no load running, for example before the
            // first result arrives, so a spinner is shown again.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = tokens.primary.toComposeColor())
            }
        } else {
            // A snapshot read once per composition. Each callback copies from it and changes one
            // field, and writing draft.value recomposes with a new snapshot.
            val current = draft.value
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The row appears only with two or more children. A single child has nothing to
                // switch to.
                if (children.size > 1) {
                    // Stable string keys let the LazyColumn keep each item's identity when the
                    // optional children row comes or goes.
                    item(key = "children") {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            children.forEach { child ->
                                FilterPill(
                                    label = child.name,
                                    selected = child.device.id == uiState.deviceId,
                                    onClick = { viewModel.openAlertSettings(child.id) },
                                )
                            }
                        }
                    }
                }
                // Late arrival is a plain toggle with no extra content slot.
                item(key = "late-arrival") {
                    AlertToggleCard(
                        icon = Icons.Filled.Home,
                        title = stringResource(R.string.alert_settings_late_arrival_title),
                        body = stringResource(R.string.alert_settings_late_arrival_body),
                        checked = current.lateArrivalEnabled,
                        onCheckedChange = { draft.value = current.copy(lateArrivalEnabled = it) },
                    )
                }
                // These item composables get both the snapshot and the draft state, so each one
                // can write its own fields back into the draft.
                item(key = "no-news") { AlertSettingsNoNewsItem(current, draft) }
                item(key = "low-battery") { AlertSettingsLowBatteryItem(current, draft) }
                item(key = "route-deviation") { AlertSettingsRouteDeviationItem(current, draft) }
                item(key = "app-changes") { AlertSettingsAppChangesItem(current, draft) }
                item(key = "push-note") {
                    Text(
                        text = stringResource(R.string.alert_settings_push_note),
                        modifier = Modifier.padding(horizontal = 4.dp),
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                item(key = "save") {
                    // Saves the edited draft, not uiState.settings. Because the button is disabled
                    // while a save is running, a second tap cannot send it twice.
                    Button(
                        onClick = { viewModel.saveAlertSettings(current) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.loading && !uiState.saving,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = tokens.primary.toComposeColor(),
                            contentColor = tokens.onPrimary.toComposeColor(),
                        ),
                    ) {
                        Text(text = stringResource(R.string.alert_settings_save))
                    }
                }
            }
        }
    }
}

/**
 * A fixed message card. Its padding is outside the Surface, so the card is inset 16 dp from the
 * screen edges.
 */
@Composable
private fun NoDeviceCard() {
    val tokens = LocalMascotTokens.current
    Surface(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = RoundedCornerShape(22.dp),
        color = tokens.surface.toComposeColor(),
        border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f)),
    ) {
        Text(
            text = stringResource(R.string.alert_settings_no_device),
            modifier = Modifier.padding(16.dp),
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** One toggle row: icon + title/body (left) and a trailing Material `Switch`.
 *  The optional [content] slot renders an extra control only while the toggle itself is on. */
@Composable
internal fun AlertToggleCard(
    icon: ImageVector,
    title: String,
    body: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    content: (@Composable () -> Unit)? = null,
) {
    val tokens = LocalMascotTokens.current
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = tokens.surface.toComposeColor(),
        border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f)),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 42 dp circle filled with secondary at 12 % strength sits behind a 20 dp icon
                // in full secondary. The icon has no content description because the title text
                // next to it carries the meaning.
                Box(
                    modifier = Modifier.size(42.dp).background(tokens.secondary.toComposeColor().soft(0.12f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = tokens.secondary.toComposeColor())
                }
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text column all the leftover width, which keeps the Switch
                // at the right edge however long the title is.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = title, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                    Text(text = body, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
                }
                Switch(checked = checked, onCheckedChange = onCheckedChange)
            }
            // Both conditions are needed. When the toggle is off, the slot is left out of
            // composition entirely rather than hidden.
            if (checked && content != null) {
                Spacer(Modifier.height(8.dp))
                content()
            }
        }
    }
}

/** A compact -/value/+ stepper; each step is clamped to [min]..[max]. */
@Composable
internal fun StepperRow(
    label: String,
    value: Int,
    min: Int,
    max: Int,
    step: Int,
    unit: String,
    onChange: (Int) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Row(modifier = Modifier.fillMaxWidth().padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
        // Minus is disabled at min, and the result is clamped when step does not land on min. For
        // example, value 15, min 10, step 10 gives 5, which becomes 10.
        StepperButton(icon = Icons.Filled.Remove, enabled = value > min, onClick = { onChange((value - step).coerceAtLeast(min)) })
        // The value and unit are joined with a space, so a threshold of 20 reads "20 %".
        Text(text = "$value $unit", modifier = Modifier.padding(horizontal = 10.dp), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
        // The same clamp at the top: value 95, max 100, step 10 gives 105, which becomes 100. Plus
        // is disabled once value reaches max.
        StepperButton(icon = Icons.Filled.Add, enabled = value < max, onClick = { onChange((value + step).coerceAtMost(max)) })
    }
}

/**
 * A 30 dp round button. clickable(enabled = false) ignores taps, and the fill and icon tint dim to
 * show that state.
 */
@Composable
private fun StepperButton(icon: ImageVector, enabled: Boolean, onClick: () -> Unit) {
    val tokens = LocalMascotTokens.current
    Surface(
        modifier = Modifier.size(30.dp).clickable(enabled = enabled, onClick = onClick),
        shape = CircleShape,
        color = if (enabled) tokens.surfaceElevated.toComposeColor() else tokens.surface.toComposeColor(),
        border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.4f)),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // When disabled, the icon uses textSecondary at 40 % alpha.
            Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = if (enabled) tokens.textPrimary.toComposeColor() else tokens.textSecondary.toComposeColor().copy(alpha = 0.4f))
        }
    }
}

/** A small pill toggle: unselected shows an outline-bordered label, selected a primary-filled one. */
@Composable
private fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    val tokens = LocalMascotTokens.current
    // RoundedCornerShape(50) means 50 percent corners, so the ends are fully rounded whatever the
    // label width.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = if (selected) tokens.primary.toComposeColor() else tokens.surface.toComposeColor(),
        border = BorderStroke(1.dp, if (selected) tokens.primary.toComposeColor() else tokens.outline.toComposeColor().copy(alpha = 0.55f)),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 6.dp),
            color = if (selected) tokens.onPrimary.toComposeColor() else tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
