/*
 * Renders the screen for one child's device and sends its actions to ParentViewModel. DeviceScreen
 * collects the children, auth, device-update and security flows, finds the child by id, and builds
 * a scrolling list from the private section functions: a hero card, health rows, settings toggles,
 * device facts, feature entries and command rows. Command rows only set local flags that show one
 * of four dialogs. Each dialog calls the view model, and effects keyed on the resulting saved,
 * revoked and commandSent flags close the dialog or leave the screen. When the screen leaves
 * composition, it asks the view model to clear both kinds of feedback.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.alririx.parent.ui.ChildActionError
import com.alririx.parent.ui.DeviceUpdateUiState
import com.alririx.parent.ui.SecurityActionError
import com.alririx.parent.ui.SecurityUiState
import com.alririx.parent.ui.components.InfoRow
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.SectionHeader
import com.alririx.parent.ui.components.relativeTime
import androidx.annotation.StringRes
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PermMedia
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.ScreenShare
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.data.ChildStatus
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Entry point for one device. childId picks the child from the view model's list, and
 * onOpenFeature receives a DeviceFeatureEntry key. The dialog flags below are local remember
 * state, so a dialog that is open does not survive this composable leaving composition.
 */
@Composable
internal fun DeviceScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onOpenFeature: (String) -> Unit,
    onOpenPlan: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val auth by viewModel.auth.collectAsStateWithLifecycle()
    val deviceUpdate by viewModel.deviceUpdate.collectAsStateWithLifecycle()
    val security by viewModel.security.collectAsStateWithLifecycle()
    // The lookup runs again on every new children emission, so the screen follows live updates. It
    // falls to the not-found branch if the child disappears from the list.
    val child = children.firstOrNull { it.id == childId }
    // At most one of these four flags is set at a time through the UI, since all command rows are
    // disabled while a request is in flight. Each flag is cleared either by its dialog's dismiss
    // or by the matching success effect below.
    var showRename by remember { mutableStateOf(false) }
    var showLock by remember { mutableStateOf(false) }
    var showUnlock by remember { mutableStateOf(false) }
    var showRevoke by remember { mutableStateOf(false) }

    // The effects below key on deviceUpdate.revoked, deviceUpdate.saved and security.commandSent.
    // A flag left true would act again on the next visit: the screen would navigate back at once
    // or close a freshly opened dialog. Clearing both kinds of feedback on dispose prevents that.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.clearDeviceFeedback()
            viewModel.clearDeviceCommandFeedback()
        }
    }

    // The effect runs whenever revoked changes and acts only on the switch to true. It hides the
    // dialog before calling onBack, so no dialog is left pointing at a device that is gone.
    LaunchedEffect(deviceUpdate.revoked) {
        if (deviceUpdate.revoked) {
            showRevoke = false
            onBack()
        }
    }

    // One success flag closes both the lock and the unlock dialog, because both send their request
    // through sendDeviceCommand and share security.commandSent.
    LaunchedEffect(security.commandSent) {
        if (security.commandSent) {
            showLock = false
            showUnlock = false
        }
    }

    // The rename dialog closes on success. The revoke dialog shares deviceUpdate but has its own
    // effect above on revoked.
    LaunchedEffect(deviceUpdate.saved) {
        if (deviceUpdate.saved) showRename = false
    }

    // Shown while the children list lacks this id, for example before the list has loaded or after
    // the child is removed.
    if (child == null) {
        Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
            MascotTopBar(title = stringResource(R.string.device_title), onBack = onBack)
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(R.string.child_not_found_body),
                    Modifier.padding(24.dp),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        // The early return also skips the dialog blocks further down, so no dialog can render
        // without a child to act on.
        return
    }

    // Editing needs a signed-in user and a device id that is not blank. For example, auth.user
    // present with device.id "" gives false, which disables the toggles and every command row.
    val canEdit = auth.user != null && child.device.id.isNotBlank()
    val appFilterEnabled = child.device.appFilterEnabled
    val locationEnabled = child.device.locationEnabled
    // Toggles lock while any device update is saving, so a second toggle cannot start a request
    // over one already running.
    val togglesEnabled = canEdit && !deviceUpdate.saving
    // A locked entry still appears in the list, but the tap goes to the plan screen instead of the
    // feature.
    val surveillanceLocked = !viewModel.plan.isEnabled("surveillance")
    // The order here is the order of the rows on screen. Each key is the string passed to
    // onOpenFeature, and only "surveillance" can be locked.
    val features = listOf(
        DeviceFeatureEntry("protection", R.string.feature_protection, Icons.Filled.Shield),
        DeviceFeatureEntry("direct", R.string.feature_direct, Icons.Filled.Videocam),
        DeviceFeatureEntry("mirror", R.string.feature_mirror, Icons.Filled.ScreenShare),
        DeviceFeatureEntry("recordings", R.string.feature_recordings, Icons.Filled.PermMedia),
        DeviceFeatureEntry("videos", R.string.feature_videos, Icons.Filled.VideoLibrary),
        DeviceFeatureEntry("surveillance", R.string.feature_surveillance, Icons.Filled.Lock, surveillanceLocked),
    )

    Column(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(
            title = stringResource(R.string.device_title),
            onBack = onBack,
            subtitle = child.name,
        )

        // The weight gives the list all the height below the top bar. The bottom padding keeps the
        // last command row clear of the edge.
        LazyColumn(
            Modifier.fillMaxSize().weight(1f),
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Every section is one keyed lazy item and not one item per row. Each key must stay
            // unique within this LazyColumn.
            item(key = "hero") {
                deviceHero(tokens, child)
            }

            item(key = "sync_notice") {
                syncNotice(tokens)
            }

            item(key = "health_header") {
                healthHeader()
            }

            item(key = "health") {
                healthItems(appFilterEnabled, locationEnabled, child)
            }

            item(key = "settings_header") {
                settingsHeader()
            }

            item(key = "settings") {
                settingsItems(
                    appFilterEnabled = appFilterEnabled,
                    viewModel = viewModel,
                    child = child,
                    togglesEnabled = togglesEnabled,
                    locationEnabled = locationEnabled,
                    canEdit = canEdit,
                    tokens = tokens,
                    deviceUpdate = deviceUpdate,
                )
            }

            item(key = "facts_header") {
                factsHeader()
            }

            item(key = "facts") {
                factsItems(child)
            }

            item(key = "features_header") {
                featuresHeader()
            }

            item(key = "features") {
                featureItems(
                    features = features,
                    onOpenPlan = onOpenPlan,
                    onOpenFeature = onOpenFeature,
                )
            }

            item(key = "commands_header") {
                commandsHeader()
            }

            item(key = "commands") {
                commandItems(
                    canEdit = canEdit,
                    deviceUpdate = deviceUpdate,
                    security = security,
                    viewModel = viewModel,
                    tokens = tokens,
                    onShowRename = { showRename = true },
                    onShowLock = { showLock = true },
                    onShowUnlock = { showUnlock = true },
                    onShowRevoke = { showRevoke = true },
                )
            }
        }
    }

    // The current text falls back to the model when the name is blank, matching the hero card.
    // Dismiss, including a tap outside, is ignored while a save is in flight.
    if (showRename) {
        RenameDeviceDialog(
            current = child.device.name.ifBlank { child.device.model },
            saving = deviceUpdate.saving,
            error = deviceUpdate.error,
            onDismiss = { if (!deviceUpdate.saving) showRename = false },
            onSave = { viewModel.renameDevice(child.id, child.device.id, it) },
        )
    }

    // The lock and unlock dialogs read the security command state and not deviceUpdate. The lock
    // sends the "lock" command with the typed password and an optional message, which is null when
    // the field is blank.
    if (showLock) {
        LockDeviceDialog(
            saving = security.commandSaving,
            error = security.commandError,
            onDismiss = { if (!security.commandSaving) showLock = false },
            onSubmit = { password, message ->
                viewModel.sendDeviceCommand(
                    childId = child.id,
                    deviceId = child.device.id,
                    command = "lock",
                    deviceManagementPassword = password,
                    lockMessage = message,
                )
            },
        )
    }

    // The duration is the typed minutes parsed to an Int, or null when the field is empty. It goes
    // out as temporaryUnlockDurationMin with the "unlock" command.
    if (showUnlock) {
        UnlockDeviceDialog(
            saving = security.commandSaving,
            error = security.commandError,
            onDismiss = { if (!security.commandSaving) showUnlock = false },
            onSubmit = { password, duration ->
                viewModel.sendDeviceCommand(
                    childId = child.id,
                    deviceId = child.device.id,
                    command = "unlock",
                    deviceManagementPassword = password,
                    temporaryUnlockDurationMin = duration,
                )
            },
        )
    }

    // The revoke dialog names the device the same way as the rename dialog. Success is handled by
    // the revoked effect above, which also leaves the screen.
    if (showRevoke) {
        RevokeDeviceDialog(
            name = child.device.name.ifBlank { child.device.model },
            saving = deviceUpdate.saving,
            error = deviceUpdate.error,
            onDismiss = { if (!deviceUpdate.saving) showRevoke = false },
            onConfirm = { viewModel.revokeDevice(child.id, child.device.id) },
        )
    }
}

/**
 * One status line. The ok flag picks both the icon (a check or a warning) and its tint (success or
 * warning), so the two always agree.
 */
@Composable
private fun HealthRow(label: String, subtitle: String, ok: Boolean) {
    val tokens = LocalMascotTokens.current
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (ok) Icons.Filled.CheckCircle else Icons.Filled.Warning,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = (if (ok) tokens.success else tokens.warning).toComposeColor(),
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                label,
                color = tokens.textPrimary.toComposeColor(),
                style = MaterialTheme.typography.titleSmall,
            )
            // The subtitle is cut to one line with an ellipsis, so a long status text cannot
            // change the row height.
            Text(
                subtitle,
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * A settings row with a leading icon badge. The Switch shows only the checked value passed in, so
 * it moves only once the caller's state changes after onCheckedChange runs.
 */
@Composable
private fun ToggleRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    val tokens = LocalMascotTokens.current
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(38.dp)
                .background(soft(tokens.secondary.toComposeColor(), 0.12f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(19.dp), tint = tokens.secondary.toComposeColor())
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = tokens.textPrimary.toComposeColor(),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                subtitle,
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // When enabled is false, the Switch ignores taps. The thumb and track colors come from the
        // mascot tokens instead of the Material defaults.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = tokens.onPrimary.toComposeColor(),
                checkedTrackColor = tokens.primary.toComposeColor(),
                uncheckedThumbColor = tokens.surface.toComposeColor(),
                uncheckedTrackColor = tokens.outline.toComposeColor(),
            ),
        )
    }
}

/**
 * One entry in the features card. A locked entry gets a muted icon badge and a premium pill where
 * an open entry shows a chevron.
 */
@Composable
private fun DeviceFeatureRow(
    feature: DeviceFeatureEntry,
    onClick: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // The clip comes before clickable, so the ripple follows the rounded corners. The padding
    // comes after it, so the padded area is part of the tap target.
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(38.dp)
                .background(
                    if (feature.locked) soft(tokens.textSecondary.toComposeColor(), 0.1f) else soft(tokens.secondary.toComposeColor(), 0.12f),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                feature.icon,
                null,
                Modifier.size(18.dp),
                tint = if (feature.locked) tokens.textSecondary.toComposeColor() else tokens.secondary.toComposeColor(),
            )
        }
        Spacer(Modifier.width(10.dp))
        Text(
            text = stringResource(feature.labelRes),
            color = tokens.textPrimary.toComposeColor(),
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )
        // Locked entries show the premium pill in place of the chevron. The caller still decides
        // where the tap leads.
        if (feature.locked) {
            TonePill(
                text = stringResource(R.string.plan_premium),
                color = soft(tokens.warning.toComposeColor(), 0.15f),
                contentColor = tokens.warning.toComposeColor(),
            )
        } else {
            Icon(Icons.Filled.ChevronRight, null, Modifier.size(18.dp), tint = tokens.textSecondary.toComposeColor())
        }
    }
    if (!feature.locked) {
        Spacer(Modifier.height(0.dp))
    }
}

/**
 * A tappable card for one command. When danger is true, the command tint changes from the
 * secondary color to the danger color. When enabled is false, taps are ignored and the title and
 * icon turn to the secondary text color.
 */
@Composable
private fun DeviceCommandRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    enabled: Boolean,
    danger: Boolean = false,
    onClick: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val tint = if (danger) tokens.danger.toComposeColor() else tokens.secondary.toComposeColor()
    // The clickable is placed inside the clip so the ripple stays within the 16dp rounded shape
    // that the Surface also draws.
    Surface(
        Modifier.fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = tokens.surfaceElevated.toComposeColor(),
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(38.dp).background(soft(tint, 0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The badge background keeps the command tint even when disabled; only the icon
                // itself goes grey.
                Icon(icon, null, Modifier.size(19.dp), tint = if (enabled) tint else tokens.textSecondary.toComposeColor())
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                // Title color priority: a disabled row is always grey, then danger red, then the
                // normal text color.
                Text(
                    title,
                    color = if (enabled) {
                        if (danger) tokens.danger.toComposeColor() else tokens.textPrimary.toComposeColor()
                    } else {
                        tokens.textSecondary.toComposeColor()
                    },
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    subtitle,
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(6.dp))
            Icon(
                Icons.Filled.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = soft(tokens.textSecondary.toComposeColor(), 0.7f),
            )
        }
    }
}

/**
 * One feature row. key is handed to onOpenFeature, labelRes must be a string resource, and locked
 * defaults to false so only gated features set it.
 */
private data class DeviceFeatureEntry(
    val key: String,
    @param:StringRes val labelRes: Int,
    val icon: ImageVector,
    val locked: Boolean = false,
)

/**
 * The hero card content packaged as a composable function object. Calling it draws a gradient
 * phone badge, the device name, the owner line and two status pills from the given tokens and
 * child.
 */
private class DeviceChildContent(
    private val tokens: ThemeTokens,
    private val child: DemoChild,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .background(
                        Brush.linearGradient(listOf(tokens.blobSky.toComposeColor(), tokens.blobMint.toComposeColor())),
                        RoundedCornerShape(20.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.PhoneAndroid, null, Modifier.size(34.dp), tint = tokens.secondary.toComposeColor())
            }
            Spacer(Modifier.width(13.dp))
            Column(Modifier.weight(1f)) {
                // Fall back to the model when the device has no name
                val deviceName = child.device.name.ifBlank { child.device.model }
                Text(
                    deviceName,
                    style = MaterialTheme.typography.titleLarge,
                    color = tokens.textPrimary.toComposeColor(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    stringResource(R.string.device_of_child, child.name),
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.textSecondary.toComposeColor(),
                    maxLines = 1,
                )
                Spacer(Modifier.height(6.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only ChildStatus.ONLINE shows the online pill in success colors. Every other
                    // status shows the stale label in warning colors.
                    TonePill(
                        if (child.status == ChildStatus.ONLINE) stringResource(R.string.status_online) else stringResource(R.string.status_stale),
                        if (child.status == ChildStatus.ONLINE) tokens.success.toComposeColor().soft(0.15f) else tokens.warning.toComposeColor().soft(0.15f),
                        if (child.status == ChildStatus.ONLINE) tokens.success.toComposeColor() else tokens.warning.toComposeColor(),
                    )
                    TonePill(
                        stringResource(R.string.device_android_version, child.device.osVersion),
                        tokens.surfaceElevated.toComposeColor(),
                        tokens.textSecondary.toComposeColor(),
                    )
                }
            }
        }
    }
}

// ──────── Sections of the device list ────────

@Composable
private fun deviceHero(tokens: ThemeTokens, child: DemoChild) {
    // The card gets zero padding because DeviceChildContent applies its own 15dp. A new content
    // object is built and invoked on each recomposition of this function.
    MascotCard(contentPadding = PaddingValues(0.dp)) { DeviceChildContent(tokens, child)() }
}

@Composable
private fun syncNotice(tokens: ThemeTokens) {
    Text(
        stringResource(R.string.device_sync_notice),
        color = tokens.textSecondary.toComposeColor(),
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun healthHeader() = SectionHeader(stringResource(R.string.device_health_title))

@Composable
private fun healthItems(appFilterEnabled: Boolean, locationEnabled: Boolean, child: DemoChild) {
    MascotCard {
        HealthRow(
            stringResource(R.string.device_app_filter),
            stringResource(if (appFilterEnabled) R.string.device_app_filter_on else R.string.device_app_filter_off),
            appFilterEnabled,
        )
        HealthRow(
            stringResource(R.string.device_location),
            stringResource(if (locationEnabled) R.string.device_location_on else R.string.device_location_off),
            locationEnabled,
        )
        // Battery counts as healthy only above 20. For example, 21 shows the check and exactly 20
        // shows the warning.
        HealthRow(stringResource(R.string.battery_level), stringResource(R.string.device_battery, child.batteryPct), child.batteryPct > 20)
    }
}

@Composable
private fun settingsHeader() = SectionHeader(stringResource(R.string.device_settings_title))

/**
 * Both toggles send a single changed field to updateDeviceSettings, using named arguments. The
 * other setting is not sent with that call.
 */
@Composable
private fun settingsItems(
    appFilterEnabled: Boolean,
    viewModel: ParentViewModel,
    child: DemoChild,
    togglesEnabled: Boolean,
    locationEnabled: Boolean,
    canEdit: Boolean,
    tokens: ThemeTokens,
    deviceUpdate: DeviceUpdateUiState,
) {
    MascotCard(tokens = tokens) {
        ToggleRow(
            Icons.Filled.Shield,
            stringResource(R.string.device_app_filter),
            stringResource(if (appFilterEnabled) R.string.device_app_filter_on else R.string.device_app_filter_off),
            appFilterEnabled,
            { viewModel.updateDeviceSettings(child.id, child.device.id, appFilterEnabled = it) },
            togglesEnabled,
        )
        ToggleRow(
            Icons.Filled.Place,
            stringResource(R.string.device_location),
            stringResource(if (locationEnabled) R.string.device_location_on else R.string.device_location_off),
            locationEnabled,
            { viewModel.updateDeviceSettings(child.id, child.device.id, locationEnabled = it) },
            togglesEnabled,
        )
        // The saving line is shown only when editing is possible at all, so it does not appear for
        // a device the user cannot change.
        if (canEdit && deviceUpdate.saving) {
            Text(stringResource(R.string.device_saving), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelSmall)
        }
        // The same deviceUpdate.error also feeds the rename and revoke dialogs, so a failure from
        // either dialog shows here too.
        deviceUpdate.error?.let { Text(deviceActionErrorText(it), color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun factsHeader() = SectionHeader(stringResource(R.string.device_facts_title))

@Composable
private fun factsItems(child: DemoChild) {
    MascotCard {
        InfoRow(Icons.Filled.PhoneAndroid, stringResource(R.string.device_model_label), child.device.model)
        InfoRow(Icons.Filled.PhoneAndroid, stringResource(R.string.device_os_label), child.device.osVersion)
        InfoRow(Icons.Filled.PhoneAndroid, stringResource(R.string.device_app_version), child.device.appVersion)
        InfoRow(Icons.Filled.Refresh, stringResource(R.string.device_last_sync), relativeTime(child.device.lastSyncMinutes))
    }
}

@Composable
private fun featuresHeader() = SectionHeader(stringResource(R.string.device_features_title))

/** A locked entry leads to the plan, any other to its feature. */
@Composable
private fun featureItems(features: List<DeviceFeatureEntry>, onOpenPlan: () -> Unit, onOpenFeature: (String) -> Unit) {
    MascotCard {
        features.forEach { feature ->
            DeviceFeatureRow(feature, onClick = { if (feature.locked) onOpenPlan() else onOpenFeature(feature.key) })
        }
    }
}

@Composable
private fun commandsHeader() = SectionHeader(stringResource(R.string.device_commands_title))

@Composable
private fun commandItems(
    canEdit: Boolean,
    deviceUpdate: DeviceUpdateUiState,
    security: SecurityUiState,
    viewModel: ParentViewModel,
    tokens: ThemeTokens,
    onShowRename: () -> Unit,
    onShowLock: () -> Unit,
    onShowUnlock: () -> Unit,
    onShowRevoke: () -> Unit,
) {
    // Every command row shares one idle flag. Rows are disabled whenever editing is impossible or
    // either a device update or a security command is in progress, so only one request is started
    // at a time.
    val idle = canEdit && !deviceUpdate.saving && !security.commandSaving
    Column {
        // The lock pill appears only once security state exists. Either a screen lock or a manual
        // lock counts as locked.
        security.security?.let { state ->
            val locked = state.isScreenLocked || state.manualLocked
            TonePill(
                stringResource(if (locked) R.string.security_status_locked else R.string.security_status_unlocked),
                (if (locked) tokens.danger else tokens.success).toComposeColor().soft(0.15f),
                (if (locked) tokens.danger else tokens.success).toComposeColor(),
            )
        }
        // This confirmation stays visible until the view model clears commandSent, which
        // DeviceScreen requests on dispose.
        if (security.commandSent) {
            Text(stringResource(R.string.device_command_sent), color = tokens.success.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        }
        DeviceCommandRow(Icons.Filled.Edit, stringResource(R.string.device_command_rename_title), stringResource(R.string.device_command_rename_subtitle), idle, onClick = onShowRename)
        DeviceCommandRow(Icons.Filled.Lock, stringResource(R.string.device_command_lock_title), stringResource(R.string.device_command_lock_subtitle), idle, onClick = onShowLock)
        DeviceCommandRow(Icons.Filled.LockOpen, stringResource(R.string.device_command_unlock_title), stringResource(R.string.device_command_unlock_subtitle), idle, onClick = onShowUnlock)
        // Revoke is the only command drawn with the danger style. Its confirmation goes through
        // RevokeDeviceDialog.
        DeviceCommandRow(Icons.Filled.LinkOff, stringResource(R.string.device_command_revoke_title), stringResource(R.string.device_command_revoke_subtitle), idle, danger = true, onClick = onShowRevoke)
    }
}

// ──────── Dialogs ────────

@Composable
private fun deviceActionErrorText(error: ChildActionError): String = stringResource(
    when (error) {
        // Maps each ChildActionError to its message. Because the when is an expression over the
        // enum with no else, adding an entry to ChildActionError stops this from compiling until a
        // string is mapped for it.
        ChildActionError.INVALID_INPUT -> R.string.child_action_error_invalid
        ChildActionError.RATE_LIMITED -> R.string.child_action_error_rate
        ChildActionError.NETWORK -> R.string.child_action_error_network
        ChildActionError.SERVER -> R.string.child_action_error_server
        ChildActionError.SESSION -> R.string.child_action_error_session
        ChildActionError.UNKNOWN -> R.string.child_action_error_unknown
    },
)

/** A dialog of the device screen: its fields, an error line, and confirm and cancel buttons. */
@Composable
private fun DeviceDialog(
    title: String,
    confirm: String,
    saving: Boolean,
    error: String?,
    confirmEnabled: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    body: @Composable () -> Unit,
) {
    // The tokens are read here so every device dialog shares the same surface and text colors.
    val tokens = LocalMascotTokens.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                body()
                // The error line sits below the body, so it appears under the fields the user just
                // filled in.
                error?.let { Text(it, color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = confirmEnabled && !saving) {
                // While saving, the confirm label changes to the saving text. Both buttons are
                // disabled in that state, so a second submit or a cancel cannot happen
                // mid-request.
                Text(if (saving) stringResource(R.string.device_saving) else confirm)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !saving) { Text(stringResource(R.string.general_cancel)) }
        },
        containerColor = tokens.surface.toComposeColor(),
        titleContentColor = tokens.textPrimary.toComposeColor(),
        textContentColor = tokens.textSecondary.toComposeColor(),
    )
}

/**
 * Edits a device name, starting from current. Save is enabled only when the field is not blank;
 * for example "  " keeps it off. The untrimmed text is passed to onSave.
 */
@Composable
private fun RenameDeviceDialog(current: String, saving: Boolean, error: ChildActionError?, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // The remembered start value is read once. Later changes to current do not overwrite what the
    // user is typing, and reopening the dialog starts again from the current name.
    var name by remember { mutableStateOf(current) }
    DeviceDialog(
        stringResource(R.string.device_command_rename_title), stringResource(R.string.action_save), saving,
        error?.let { deviceActionErrorText(it) }, name.isNotBlank(), onDismiss, { onSave(name) },
    ) {
        // singleLine keeps Enter from adding a newline to the name.
        OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.device_command_name)) }, singleLine = true)
    }
}

/**
 * A shared password input for the lock and unlock dialogs. It masks what is typed and keeps the
 * input to one line.
 */
@Composable
private fun PasswordField(password: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        password,
        onChange,
        label = { Text(stringResource(R.string.device_command_password)) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
    )
}

/**
 * Collects the device management password and an optional lock message. Submit needs a password
 * that is not blank.
 */
@Composable
private fun LockDeviceDialog(saving: Boolean, error: SecurityActionError?, onDismiss: () -> Unit, onSubmit: (String, String?) -> Unit) {
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    // The message is trimmed and blank becomes null. For example, " back at 8 " is sent as "back
    // at 8" and "   " is sent as null.
    DeviceDialog(
        stringResource(R.string.device_command_lock_title), stringResource(R.string.screen_time_limit_action_lock), saving,
        error?.let { securityErrorText(it) }, password.isNotBlank(), onDismiss, { onSubmit(password, message.trim().ifBlank { null }) },
    ) {
        PasswordField(password) { password = it }
        OutlinedTextField(message, { message = it }, label = { Text(stringResource(R.string.device_command_lock_message)) })
    }
}

/**
 * Collects the password and an optional unlock duration in minutes, then passes both to onSubmit.
 */
@Composable
private fun UnlockDeviceDialog(saving: Boolean, error: SecurityActionError?, onDismiss: () -> Unit, onSubmit: (String, Int?) -> Unit) {
    var password by remember { mutableStateOf("") }
    var minutes by remember { mutableStateOf("") }
    // A duration that is empty or cannot be parsed becomes null. The input filter below makes that
    // the empty case only.
    DeviceDialog(
        stringResource(R.string.device_command_unlock_title), stringResource(R.string.screen_time_quick_unlock_cta), saving,
        error?.let { securityErrorText(it) }, password.isNotBlank(), onDismiss, { onSubmit(password, minutes.toIntOrNull()) },
    ) {
        PasswordField(password) { password = it }
        // Typed input keeps digits only and at most four of them. For example, "12a5" becomes
        // "125" and "123456" becomes "1234", so the value always fits an Int.
        OutlinedTextField(
            minutes,
            { minutes = it.filter(Char::isDigit).take(4) },
            label = { Text(stringResource(R.string.device_command_unlock_duration)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
    }
}

/**
 * Asks for confirmation before revoking. The body names the device, and confirm is always enabled
 * because there is nothing to fill in.
 */
@Composable
private fun RevokeDeviceDialog(name: String, saving: Boolean, error: ChildActionError?, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    DeviceDialog(
        stringResource(R.string.device_command_revoke_title), stringResource(R.string.device_command_revoke_confirm), saving,
        error?.let { deviceActionErrorText(it) }, true, onDismiss, onConfirm,
    ) {
        Text(stringResource(R.string.device_command_revoke_body, name))
    }
}
