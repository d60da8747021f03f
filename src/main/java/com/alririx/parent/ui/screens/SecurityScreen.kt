package com.alririx.parent.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import kotlinx.coroutines.delay

@Composable
fun SecurityScreen(
    viewModel: ParentViewModel,
    childId: String,
    focus: SecurityFocus = SecurityFocus.ALL,
    onBack: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val title = if (focus == SecurityFocus.SCHEDULE) {
        stringResource(R.string.security_schedule_title)
    } else {
        stringResource(R.string.security_title)
    }
    val children by viewModel.children.collectAsStateWithLifecycle()
    val state by viewModel.security.collectAsStateWithLifecycle()
    val child = children.firstOrNull { it.id == childId }

    var pinDialog by remember { mutableStateOf(false) }
    var showRevealDialog by remember { mutableStateOf(false) }
    var showClearPinDialog by remember { mutableStateOf(false) }
    var showPinModeDialog by remember { mutableStateOf(false) }
    var showAddSlotDialog by remember { mutableStateOf(false) }
    var showLeaveScheduleConfirm by remember { mutableStateOf(false) }

    // Top-bar back goes through this so it asks before leaving, the same way the system back does
    // when the schedule has unsaved edits.
    val requestExit: () -> Unit = {
        if (state.scheduleDirty) {
            showLeaveScheduleConfirm = true
        } else {
            onBack()
        }
    }

    // Disabled when there are no unsaved edits, so system back then falls through to normal
    // navigation.
    BackHandler(enabled = state.scheduleDirty) {
        showLeaveScheduleConfirm = true
    }

    // Leaving the composition or switching childId drops any unsaved schedule draft, whichever
    // exit path was taken.
    DisposableEffect(childId) {
        onDispose { viewModel.discardScheduleDraft() }
    }

    // Keyed on the device id because the children list may arrive after the first composition. A
    // blank id skips the load.
    LaunchedEffect(childId, child?.device?.id) {
        val deviceId = child?.device?.id.orEmpty()
        if (deviceId.isNotBlank()) {
            viewModel.loadSecurity(childId, deviceId)
        }
    }

    // Keyed on pinSaved, so the dialogs close only when it turns true. They will not close again
    // until it resets.
    LaunchedEffect(state.pinSaved) {
        if (state.pinSaved) {
            pinDialog = false
            showClearPinDialog = false
        }
    }

    // The reveal dialog closes as soon as a revealed PIN is present in state.
    LaunchedEffect(state.revealedPin) {
        if (state.revealedPin != null) showRevealDialog = false
    }

    LaunchedEffect(state.pinModeSaved) {
        if (state.pinModeSaved) showPinModeDialog = false
    }

    // Pending means a queued device command, a PIN clear not yet confirmed, or a PIN set on the
    // server (pinSetAt) that the device has not applied yet (no pinAppliedAt).
    val hasPendingCommand = state.security?.let { security ->
        security.lastCommand?.isPending() == true
            || security.pinClearPending
            || (security.pinConfigured && security.pinSetAt != null && security.pinAppliedAt == null)
    } == true

    // Poll silently every 5 seconds while a command is still pending on the device.
    LaunchedEffect(hasPendingCommand, child?.device?.id) {
        // When the pending flag turns false, this effect restarts and ends here. A running loop is
        // cancelled on key change or when the screen leaves composition.
        if (!hasPendingCommand) return@LaunchedEffect
        while (true) {
            // The first poll runs 5 seconds after a command becomes pending, not immediately.
            delay(5_000)
            val deviceId = child?.device?.id.orEmpty()
            if (deviceId.isNotBlank()) {
                viewModel.loadSecurity(childId, deviceId, silent = true)
            }
        }
    }

    // An unknown childId still shows the top bar with the same exit handling. Returning here keeps
    // the code below from reading device on a null child.
    if (child == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(tokens.background.toComposeColor()),
        ) {
            MascotTopBar(title = title, onBack = requestExit)
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.child_not_found_body),
                    style = MaterialTheme.typography.bodyLarge,
                    color = tokens.textSecondary.toComposeColor(),
                    modifier = Modifier.padding(24.dp),
                )
            }
        }
        return
    }

    val device = child.device
    val security = state.security
    // An edited draft takes precedence over the last loaded schedule.
    val schedule = state.scheduleDraft ?: state.schedule
    val ownerMode = device.deviceOwner
    // The screen counts as locked if either the lock-state check or the manual lock says so.
    val locked = security?.isScreenLocked() == true || security?.manualLocked == true

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
    ) {
        MascotTopBar(
            title = title,
            onBack = requestExit,
            subtitle = child.name,
            actions = {
                IconButton(
                    onClick = { viewModel.loadSecurity(child.id, device.id) },
                    enabled = !state.loading && device.id.isNotBlank(),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = null,
                        tint = tokens.textPrimary.toComposeColor(),
                    )
                }
            },
        )

        // weight(1f) keeps the list from taking the space the unsaved-changes bar needs below it.
        LazyColumn(
            modifier = Modifier.fillMaxSize().weight(1f),
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Schedule focus shows only the schedule card. Every other focus shows status,
            // emergency call and exit PIN.
            if (focus != SecurityFocus.SCHEDULE) {
                item {
                    StatusCard(
                        locked = locked,
                        ownerMode = ownerMode,
                        currentMode = security?.deviceMode,
                        emphasizePending = false,
                    )
                }

                item {
                    // Device values are used until the security state has loaded.
                    EmergencyCallCard(
                        currentPhone = security?.emergencyCallEnabled ?: device.emergencyCallEnabled,
                        ownerMode = ownerMode,
                        saving = state.profileSaving,
                        onSave = { enabled ->
                            viewModel.updateForcedProfile(
                                childId = child.id,
                                deviceId = device.id,
                                emergencyCallEnabled = enabled,
                                inPhoneCallEnabled = device.inCallEnabled,
                            )
                        },
                    )
                }

                item {
                    ExitPinCard(
                        security = security,
                        fallbackPinMode = device.pinMode,
                        refreshing = state.refreshing,
                        ownerMode = ownerMode,
                        onRefresh = { viewModel.loadSecurity(child.id, device.id) },
                        onSet = { pinDialog = true },
                        onEditMode = { showPinModeDialog = true },
                        onReveal = { showRevealDialog = true },
                        onClear = { showClearPinDialog = true },
                    )
                }
            } else {
                item {
                    ScheduleCard(
                        title = stringResource(R.string.schedule_intro_hint),
                        schedule = schedule,
                        embeddedInPage = true,
                        showGuidance = schedule?.slots.isNullOrEmpty(),
                        onAdd = { showAddSlotDialog = true },
                        onRemove = { startAt ->
                            val current = schedule
                            if (current != null) {
                                // Removes every slot with this start time, not just one. Nothing
                                // happens while no schedule is loaded.
                                viewModel.updateScheduleDraft(
                                    current.copy(slots = current.slots.filterNot { it.startAt == startAt }),
                                )
                            }
                        },
                    )
                }
            }
        }

        // The save bar is part of the column, so it stays pinned under the scrolling list. It only
        // appears in schedule focus.
        if (state.scheduleDirty && focus == SecurityFocus.SCHEDULE) {
            UnsavedScheduleBar(
                saving = state.scheduleSaving,
                onSave = {
                    viewModel.saveSchedule(child.id, device.id)
                },
            )
        }
    }

    if (pinDialog) {
        SetPinDialog(
            pinMode = security?.pinMode ?: device.pinMode,
            saving = state.pinSaving,
            error = state.pinError,
            onDismiss = { pinDialog = false },
            onConfirm = { pin, mode, emergencyPin ->
                viewModel.pinActionResult(SecurityPinRequest.Set(child.id, device.id, pin, mode, emergencyPin))
            },
        )
    }

    if (showRevealDialog) {
        RevealPinDialog(
            saving = state.pinSaving,
            error = state.pinError,
            onDismiss = { showRevealDialog = false },
            onConfirm = { password ->
                viewModel.pinActionResult(SecurityPinRequest.Reveal(child.id, device.id, password))
            },
        )
    }

    if (showClearPinDialog) {
        ClearPinDialog(
            saving = state.pinSaving,
            error = state.pinError,
            onDismiss = { showClearPinDialog = false },
            onConfirm = { password ->
                viewModel.pinActionResult(SecurityPinRequest.Clear(child.id, device.id, password))
            },
        )
    }

    if (showPinModeDialog) {
        PinModeDialog(
            currentMode = security?.pinMode ?: device.pinMode,
            saving = state.modeSaving,
            error = state.modeError,
            onDismiss = { showPinModeDialog = false },
            onConfirm = { password, mode ->
                viewModel.pinActionResult(SecurityPinRequest.Mode(child.id, device.id, password, mode))
            },
        )
    }

    if (showAddSlotDialog) {
        AddScheduleSlotDialog(
            onDismiss = { showAddSlotDialog = false },
            onConfirm = { slot ->
                val current = schedule
                if (current != null && current.slots.size < 60) {
                    viewModel.updateScheduleDraft(current.copy(slots = current.slots + slot))
                }
                showAddSlotDialog = false
            },
        )
    }

    if (showLeaveScheduleConfirm) {
        AlertDialog(
            onDismissRequest = { showLeaveScheduleConfirm = false },
            title = {
                Text(stringResource(R.string.security_discard_title))
            },
            text = {
                Text(stringResource(R.string.security_discard_body))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLeaveScheduleConfirm = false
                        viewModel.discardScheduleDraft()
                        onBack()
                    },
                ) {
                    Text(stringResource(R.string.security_discard_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveScheduleConfirm = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            containerColor = tokens.surface.toComposeColor(),
            titleContentColor = tokens.textPrimary.toComposeColor(),
            textContentColor = tokens.textSecondary.toComposeColor(),
        )
    }
}

@Composable
private fun UnsavedScheduleBar(
    saving: Boolean,
    onSave: () -> Unit,
) {
    // Uses the error colours to mark the draft as unsaved. Saving stays disabled while a save is
    // in flight, which prevents duplicate submissions.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.security_discard_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
            Text(
                text = stringResource(R.string.security_leave_without_save),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
            Button(
                onClick = onSave,
                enabled = !saving,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.schedule_save))
            }
        }
    }
}
