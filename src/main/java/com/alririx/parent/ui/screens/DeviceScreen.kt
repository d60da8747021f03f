package com.alririx.parent.ui.screens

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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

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
    val child = children.firstOrNull { it.id == childId }
    var showRename by remember { mutableStateOf(false) }
    var showLock by remember { mutableStateOf(false) }
    var showUnlock by remember { mutableStateOf(false) }
    var showRevoke by remember { mutableStateOf(false) }

    // Clearing feedback on exit matters because the effects below run once on entry with the
    // current values. A leftover revoked flag would call onBack immediately, and a leftover saved
    // or commandSent flag would close a dialog as soon as it opens.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.clearDeviceFeedback()
            viewModel.clearDeviceCommandFeedback()
        }
    }

    // Keyed on the flag, so this runs on entry and whenever it flips. A completed revoke closes
    // the dialog and leaves the screen, because this device no longer applies.
    LaunchedEffect(deviceUpdate.revoked) {
        if (deviceUpdate.revoked) {
            showRevoke = false
            onBack()
        }
    }

    // Lock and unlock share one security state, so a sent command closes whichever of the two
    // dialogs is open.
    LaunchedEffect(security.commandSent) {
        if (security.commandSent) {
            showLock = false
            showUnlock = false
        }
    }

    // Only success closes the rename dialog. On failure it stays open and shows
    // deviceUpdate.error.
    LaunchedEffect(deviceUpdate.saved) {
        if (deviceUpdate.saved) showRename = false
    }

    // No child in the current list matches childId. This returns before any dialog code, so the
    // dialogs below can always use child and child.device.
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
        return
    }

    // Editing needs a signed-in user and a non-blank device id. Every command and rename call
    // below passes child.device.id.
    val canEdit = auth.user != null && child.device.id.isNotBlank()
    val appFilterEnabled = child.device.appFilterEnabled
    val locationEnabled = child.device.locationEnabled
    // Switches are disabled while a device update is saving, so a second change cannot be started
    // before the first one finishes.
    val togglesEnabled = canEdit && !deviceUpdate.saving
    // The "surveillance" plan key is the same string as that feature's id below. Without it, the
    // entry shows a premium pill instead of a chevron.
    val surveillanceLocked = !viewModel.plan.isEnabled("surveillance")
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

        LazyColumn(
            Modifier.fillMaxSize().weight(1f),
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each section has a fixed key, so the LazyColumn keeps item identity when the state
            // above recomposes.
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

    // A blank device name falls back to the model, so the field is never prefilled empty when a
    // model is known.
    if (showRename) {
        // Dismissing is ignored while saving. The dialog stays up until the rename either succeeds
        // (closed by the saved effect) or fails and shows an error.
        RenameDeviceDialog(
            current = child.device.name.ifBlank { child.device.model },
            saving = deviceUpdate.saving,
            error = deviceUpdate.error,
            onDismiss = { if (!deviceUpdate.saving) showRename = false },
            onSave = { viewModel.renameDevice(child.id, child.device.id, it) },
        )
    }

    // The "lock" command carries the device-management password and a message. Dismissing is
    // blocked while a command is in flight.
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

    // The "unlock" command carries a temporary unlock duration in minutes instead of a message.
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

    // On a successful revoke, the revoked effect closes this dialog and navigates back. This block
    // only handles dismissal and errors.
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
 * One status line. ok picks both the icon (check or warning) and its tint. The subtitle is cut to
 * one line with an ellipsis.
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
 * A settings row whose switch colours come from the theme tokens. enabled only affects the switch,
 * and onCheckedChange receives the requested new value, not the current one.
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
 * A locked entry stays clickable. It only changes look: a grey icon and circle, and a premium pill
 * in place of the chevron. The caller's onClick decides where a locked entry leads.
 */
@Composable
private fun DeviceFeatureRow(
    feature: DeviceFeatureEntry,
    onClick: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // clip comes before clickable, so the ripple is bounded by the 14dp rounded corners.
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
        if (feature.locked) {
            TonePill(
                label = stringResource(R.string.plan_premium),
                container = soft(tokens.warning.toComposeColor(), 0.15f),
                content = tokens.warning.toComposeColor(),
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
 * A disabled row ignores taps and greys its icon and title. The circle behind the icon keeps the
 * normal or danger tint either way.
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
    // danger switches the accent from secondary to the danger colour for the icon, its circle and
    // the enabled title.
    val tint = if (danger) tokens.danger.toComposeColor() else tokens.secondary.toComposeColor()
    // padding comes before clip and clickable, so the 3dp gaps between rows are neither clickable
    // nor covered by the ripple.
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
                Icon(icon, null, Modifier.size(19.dp), tint = if (enabled) tint else tokens.textSecondary.toComposeColor())
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    color = if (enabled) {
                        // An enabled danger row shows its title in the danger colour, while an
                        // enabled normal row uses the primary text colour.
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
