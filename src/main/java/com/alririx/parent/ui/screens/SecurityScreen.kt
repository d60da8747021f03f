/*
 * Shows and edits the security settings of one child's device: a lock status card and a PIN card,
 * or, when focus is SCHEDULE, an editor for the device's lock schedule. SecurityScreen collects
 * the children list and the security state from ParentViewModel and loads security data for the
 * child's device. While a command is pending it reloads the data every 5 seconds, and it opens the
 * PIN, PIN mode, add-slot and leave dialogs from remembered flags. Schedule edits never change the
 * saved schedule directly. Each change builds a new DeviceSchedule draft and passes it to
 * updateScheduleDraft; the preset helpers first reject drafts over 60 slots or with overlapping
 * slots, and saving calls saveSchedule. PIN dialogs send SecurityPinRequest values through
 * pinActionResult, and effects close them once the state reports success.
 */
package com.alririx.parent.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.model.DeviceCommandSummary
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.shared.model.DeviceScheduleSlot
import com.alririx.parent.shared.model.DeviceSecurity
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.SecurityActionError
import com.alririx.parent.ui.SecurityPinRequest
import com.alririx.parent.ui.SecurityUiState
import com.alririx.parent.ui.components.InfoRow
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.SectionHeader
import com.alririx.parent.ui.components.TimePickerSheet
import com.alririx.parent.ui.components.TonePill
import com.alririx.parent.ui.components.formatAlertDate
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.delay

/**
 * Entry point for one child. focus chooses which view the list shows. onBack runs directly only
 * when the schedule draft is not dirty; with a dirty draft, both the top-bar back button and
 * system back open the discard dialog, and that dialog calls onBack.
 */
@Composable
fun SecurityScreen(
    viewModel: ParentViewModel,
    childId: String,
    focus: SecurityFocus = SecurityFocus.ALL,
    onBack: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // Only SCHEDULE focus gets the schedule title. ALL and any other focus value get the general
    // security title.
    val title = if (focus == SecurityFocus.SCHEDULE) {
        stringResource(R.string.security_schedule_title)
    } else {
        stringResource(R.string.security_title)
    }
    val children by viewModel.children.collectAsStateWithLifecycle()
    // The State object is kept as well as the delegate because SecurityScreenContent takes the
    // State and reads state.value itself while composing. state below is a delegate over the same
    // object, so both always see the same SecurityUiState.
    val securityState = viewModel.security.collectAsStateWithLifecycle()
    val state by securityState
    // child is null until the children list contains childId. The effects below are still
    // registered in that case, and the not-found layout further down returns before any dialog is
    // composed.
    val child = children.firstOrNull { it.id == childId }

    // These four flags are kept as MutableState objects so they can be handed to
    // SecurityScreenContent, whose buttons set them to true. The delegates below read and write
    // the same objects, so a flag set inside the card opens the matching dialog here.
    val pinDialogFlag = remember { mutableStateOf(false) }
    val revealDialogFlag = remember { mutableStateOf(false) }
    val clearPinDialogFlag = remember { mutableStateOf(false) }
    val pinModeDialogFlag = remember { mutableStateOf(false) }
    var pinDialog by pinDialogFlag
    var showRevealDialog by revealDialogFlag
    var showClearPinDialog by clearPinDialogFlag
    var showPinModeDialog by pinModeDialogFlag
    var showAddSlotDialog by remember { mutableStateOf(false) }
    var showLeaveScheduleConfirm by remember { mutableStateOf(false) }

    // Used by both top bars. A dirty draft shows the discard dialog instead of leaving, so unsaved
    // schedule edits are not dropped by a single tap.
    val requestExit: () -> Unit = {
        if (state.scheduleDirty) {
            showLeaveScheduleConfirm = true
        } else {
            onBack()
        }
    }

    // System back is intercepted only while the draft is dirty. When the draft is clean the
    // handler is disabled, and back goes to whatever handler sits below it.
    BackHandler(enabled = state.scheduleDirty) {
        showLeaveScheduleConfirm = true
    }

    // Keyed on childId. When the screen leaves composition, or when childId changes, the draft is
    // discarded, so half-edited slots do not carry over to another child or to the next visit. The
    // discard dialog also discards before it calls onBack, so leaving through it discards twice.
    DisposableEffect(childId) {
        onDispose { viewModel.discardScheduleDraft() }
    }

    // Reruns whenever the child id or its device id changes. While the child is missing, or its
    // device id is blank, orEmpty yields a blank string and no load is started.
    LaunchedEffect(childId, child?.device?.id) {
        val deviceId = child?.device?.id.orEmpty()
        if (deviceId.isNotBlank()) {
            viewModel.loadSecurity(childId, deviceId)
        }
    }

    // Keyed on the flag's value, so the effect runs again each time pinSaved flips. When it turns
    // true, both the Set PIN dialog and the Clear PIN dialog close. The Reveal and mode dialogs
    // have their own effects below.
    LaunchedEffect(state.pinSaved) {
        if (state.pinSaved) {
            pinDialog = false
            showClearPinDialog = false
        }
    }

    // A non-null revealedPin means the reveal request succeeded. The dialog closes, and
    // RevealedPinCard in the list shows the value.
    LaunchedEffect(state.revealedPin) {
        if (state.revealedPin != null) showRevealDialog = false
    }

    // The mode dialog closes as soon as the state reports that the new PIN mode was saved.
    LaunchedEffect(state.pinModeSaved) {
        if (state.pinModeSaved) showPinModeDialog = false
    }

    // True when the last command is pending, when a PIN clear is pending, or when a configured PIN
    // has a set time but no applied time. For example, pinConfigured = true, pinSetAt non-null and
    // pinAppliedAt = null gives true. A null security, or all three conditions false, gives false.
    val hasPendingCommand = state.security?.let { security ->
        security.lastCommand?.isPending == true
            || security.pinClearPending
            || (security.pinConfigured && security.pinSetAt != null && security.pinAppliedAt == null)
    } == true

    // Poll silently every 5 seconds while a command is still pending on the device.
    LaunchedEffect(hasPendingCommand, child?.device?.id) {
        // When hasPendingCommand becomes false, the effect is restarted with the new key and
        // returns at once, which cancels the previous loop. Each pass waits first, so the first
        // silent reload comes 5 seconds after the pending state appears, not immediately.
        if (!hasPendingCommand) return@LaunchedEffect
        while (true) {
            delay(5_000)
            // The device id is checked on every pass. A blank id skips the reload but keeps the
            // loop running. A change of device id restarts the effect, because that id is one of
            // its keys.
            val deviceId = child?.device?.id.orEmpty()
            if (deviceId.isNotBlank()) {
                viewModel.loadSecurity(childId, deviceId, silent = true)
            }
        }
    }

    // Without a matching child, the screen shows only the top bar and a centered message, then
    // returns. Because of that return, none of the dialogs below can be open for a missing child.
    if (child == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(tokens.background.toComposeColor()),
        ) {
            // Back still goes through requestExit, so a dirty draft left from earlier composition
            // still asks before leaving.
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
    // A draft, when present, is shown instead of the saved schedule. The editor, the add-slot
    // dialog and the 60-slot check all read this merged value. A null value means the schedule is
    // still loading.
    val schedule = state.scheduleDraft ?: state.schedule
    // deviceOwner decides whether SecurityScreenContent offers the PIN actions, or only a disabled
    // button and an explanation.
    val ownerMode = device.deviceOwner
    // The device counts as locked when either the screen-locked flag or the manual-lock flag is
    // true. A null security gives the unlocked look.
    val locked = security?.isScreenLocked == true || security?.manualLocked == true

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
    ) {
        // The refresh action calls a non-silent loadSecurity. It is disabled while a load runs and
        // while the device id is blank, so no request is sent without a device.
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

        // weight(1f) makes the list take the height left over. The unsaved bar below therefore
        // stays on screen instead of being pushed out by a long list.
        LazyColumn(
            modifier = Modifier.fillMaxSize().weight(1f),
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Any focus except SCHEDULE shows the status card, the PIN card and the revealed PIN.
            // SCHEDULE shows only the editor.
            if (focus != SecurityFocus.SCHEDULE) {
                item {
                    SecurityStatusCard(child = child, state = state, locked = locked)
                }

                item {
                    MascotCard {
                        // A SecurityScreenContent is built on each recomposition of this item and
                        // invoked at once, with MascotCard's ColumnScope receiver passed as this.
                        // It holds the dialog flags and the State, so its buttons can open dialogs
                        // owned by SecurityScreen.
                        SecurityScreenContent(
                            tokens, security, ownerMode,
                            pinDialogFlag, revealDialogFlag, clearPinDialogFlag, pinModeDialogFlag, securityState,
                        )(this)
                    }
                }

                // The revealed PIN shows under the PIN card until the parent hides it.
                item {
                    // The item is always present in the list. It simply draws nothing while
                    // revealedPin is null.
                    state.revealedPin?.let { pin -> RevealedPinCard(pin = pin, onHide = { viewModel.hideRevealedPin() }) }
                }
            } else {
                item {
                    // The editor receives the merged schedule. Adding a slot only raises a flag;
                    // the add dialog itself is composed at screen level. Its save goes through the
                    // editor's own checks before it calls saveSchedule.
                    ScheduleEditor(
                        schedule = schedule,
                        state = state,
                        onDraftChange = viewModel::updateScheduleDraft,
                        onAddSlot = { showAddSlotDialog = true },
                        onSave = { viewModel.saveSchedule(child.id, device.id) },
                    )
                }
            }
        }

        // The bar appears only in schedule focus and only while the draft differs from the saved
        // schedule. Its save calls saveSchedule straight away; the equal-bounds, day-range and
        // overlap checks of the editor's Save button are not run on this path.
        if (state.scheduleDirty && focus == SecurityFocus.SCHEDULE) {
            UnsavedScheduleBar(
                saving = state.scheduleSaving,
                onSave = {
                    viewModel.saveSchedule(child.id, device.id)
                },
            )
        }
    }

    // The dialog's initial mode is the security pinMode, or device.pinMode while security is not
    // loaded. A success closes the dialog through the pinSaved effect, not through onConfirm.
    if (pinDialog) {
        SetPinDialog(
            pinMode = security?.pinMode ?: device.pinMode,
            saving = state.pinSaving,
            error = state.pinError,
            onDismiss = { pinDialog = false },
            onConfirm = { pin, mode, password ->
                viewModel.pinActionResult(SecurityPinRequest.Set(child.id, device.id, pin, mode, password))
            },
        )
    }

    // Reveal needs only the parent's password. The dialog closes when revealedPin arrives, and the
    // PIN then appears in the list.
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

    // Clear shares pinSaving, pinError and the pinSaved closing effect with Set PIN.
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

    // Mode changes have their own saving and error fields, separate from the PIN ones. The dialog
    // closes through the pinModeSaved effect.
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

    // A new slot is appended to the current draft only when a schedule is loaded and it has fewer
    // than 60 slots. For example, 59 slots become 60, while at 60 the slot is dropped. In every
    // case the dialog closes.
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

    // Confirm hides the dialog, discards the draft and then calls onBack, in that order, so the
    // screen never leaves with a dirty draft. Cancel only hides the dialog and keeps the draft.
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

// Card with the device's lock status, its name and the security info rows.
@Composable
private fun SecurityStatusCard(child: DemoChild, state: SecurityUiState, locked: Boolean) {
    // Each value falls back to a neutral one when state.security is null, so the card can draw
    // before the first load finishes.
    val tokens = LocalMascotTokens.current
    val security = state.security
    MascotCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Locked shows a danger-tinted lock icon, and unlocked a success-tinted open lock.
            // Both follow the locked flag computed by the caller.
            Box(
                modifier = Modifier
                    .size(54.dp)
                    .background(
                        if (locked) tokens.danger.toComposeColor().soft(0.14f)
                        else tokens.success.toComposeColor().soft(0.14f),
                        RoundedCornerShape(18.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = if (locked) Icons.Filled.Lock else Icons.Filled.LockOpen,
                    contentDescription = null,
                    modifier = Modifier.size(27.dp),
                    tint = if (locked) tokens.danger.toComposeColor() else tokens.success.toComposeColor(),
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (locked) stringResource(R.string.security_status_locked)
                    else stringResource(R.string.security_status_unlocked),
                    style = MaterialTheme.typography.titleMedium,
                    color = tokens.textPrimary.toComposeColor(),
                )
                // A device with a blank name shows its model instead. The text is cut to one line
                // with an ellipsis.
                Text(
                    child.device.name.ifBlank { child.device.model },
                    style = MaterialTheme.typography.bodySmall,
                    color = tokens.textSecondary.toComposeColor(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The temporary pill appears only while manualUnlockActive is true, and it sits next
            // to whatever the lock status says.
            if (security?.manualUnlockActive == true) {
                TonePill(
                    stringResource(R.string.security_status_temporary),
                    tokens.primary.toComposeColor().soft(0.14f),
                    tokens.primary.toComposeColor(),
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // A manual lock shows its time through dateOrDash, so a missing or blank manualLockAt
        // prints a dash. When there is no manual lock, the row shows the "no" text.
        InfoRow(
            Icons.Filled.Lock,
            stringResource(R.string.security_status_manual_lock),
            if (security?.manualLocked == true) dateOrDash(security.manualLockAt)
            else stringResource(R.string.security_status_no),
        )
        // The until row appears only when manualUnlockUntil is set, and it is formatted by
        // formatAlertDate.
        if (security?.manualUnlockUntil != null) {
            InfoRow(Icons.Filled.LockOpen, stringResource(R.string.security_status_until), formatAlertDate(security.manualUnlockUntil))
        }
        InfoRow(
            Icons.Filled.Schedule,
            stringResource(R.string.security_status_schedule),
            if (security?.scheduleEnabled == true) stringResource(R.string.security_status_schedule_on)
            else stringResource(R.string.security_status_schedule_off),
        )
        // The first true branch wins. Here pinConfigured is checked before pinClearPending, so a
        // configured PIN that is also pending clear reads as active in this row; the PIN card's
        // label checks pinClearPending first.
        InfoRow(
            Icons.Filled.Key,
            stringResource(R.string.security_status_screen_pin),
            when {
                security?.pinConfigured == true -> stringResource(R.string.security_status_pin_active)
                security?.pinClearPending == true -> stringResource(R.string.security_pin_pending_clear)
                // PIN was set by the parent but the device has not applied it yet.
                security?.pinSetAt != null && security.pinAppliedAt == null -> stringResource(R.string.security_pin_pending_set)
                else -> stringResource(R.string.security_status_pin_none)
            },
        )
        // A null security, or a null count, shows "0".
        InfoRow(
            Icons.Filled.Security,
            stringResource(R.string.security_status_kiosk_apps),
            security?.kioskAppCount?.toString() ?: "0",
        )
        // This row appears only when a last command exists.
        security?.lastCommand?.let { command ->
            InfoRow(
                Icons.Filled.History,
                stringResource(R.string.security_status_last_command),
                "${commandLabel(command.command)} · ${commandStatusLabel(command.status)}",
            )
        }
    }
}

// Schedule editor: the device schedule hero, the enable switch, the default and manual
// messages, the presets and the custom slots.
@Composable
private fun ScheduleEditor(
    schedule: DeviceSchedule?,
    state: SecurityUiState,
    onDraftChange: (DeviceSchedule) -> Unit,
    onAddSlot: () -> Unit,
    onSave: () -> Unit,
) {
    // This function names the theme tokens colors, while the rest of the file uses tokens.
    val colors = LocalMascotTokens.current
    // A null schedule shows a loading card and returns early. The remembered editor state below is
    // created only once a schedule is present.
    if (schedule == null) {
        MascotCard {
            Text(
                text = stringResource(R.string.general_loading),
                color = colors.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        return
    }

    // editingPreset holds the preset whose edit dialog is open, and null means closed. localError
    // holds a string resource id that the preset switches, the Save button and the preset dialog
    // all share. Each successful change clears it.
    val editingPreset = remember { mutableStateOf<SchedulePreset?>(null) }
    val localError = remember { mutableStateOf<Int?>(null) }
    // Custom slots are listed separately, below the presets.
    val custom = schedule.customSlots()

    Column {
        ScheduleHero(schedule = schedule)

        Spacer(Modifier.height(12.dp))

        // The warning banner appears when the master switch is off but at least one slot is still
        // enabled. That is the same condition the hero calls suspended.
        if (!schedule.enabled && schedule.slots.any { it.enabled }) {
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = colors.warning.toComposeColor().soft(0.12f).compositeOver(colors.background.toComposeColor()),
                border = BorderStroke(1.dp, colors.warning.toComposeColor().soft(0.28f)),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(20.dp), tint = colors.warning.toComposeColor())
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = stringResource(R.string.security_schedule_suspended_banner),
                        color = colors.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // The master switch card uses the primary accent while the schedule is enabled and the
        // secondary text colour while it is off.
        val gateAccent = if (schedule.enabled) colors.primary.toComposeColor() else colors.textSecondary.toComposeColor()
        MascotCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .background(gateAccent.soft(0.14f), RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Schedule, contentDescription = null, modifier = Modifier.size(23.dp), tint = gateAccent)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.security_schedule_enable),
                        color = colors.textPrimary.toComposeColor(),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = stringResource(R.string.security_schedule_enable_desc),
                        color = colors.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The switch changes only the enabled flag of the draft; nothing is sent until a
                // save. It is disabled while a save runs.
                Switch(
                    checked = schedule.enabled,
                    onCheckedChange = { onDraftChange(schedule.copy(enabled = it)) },
                    enabled = !state.scheduleSaving,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colors.onPrimary.toComposeColor(),
                        checkedTrackColor = colors.primary.toComposeColor(),
                        uncheckedThumbColor = colors.surface.toComposeColor(),
                        uncheckedTrackColor = colors.outline.toComposeColor(),
                    ),
                )
            }

            Spacer(Modifier.height(14.dp))
            // Both messages are cut to 500 characters before they enter the draft, so pasted
            // longer text is truncated.
            ScheduleMessageField(
                label = stringResource(R.string.security_schedule_default_message),
                value = schedule.defaultMessage,
                enabled = !state.scheduleSaving,
                onValueChange = { onDraftChange(schedule.copy(defaultMessage = it.take(500))) },
            )
            Spacer(Modifier.height(8.dp))
            ScheduleMessageField(
                label = stringResource(R.string.security_schedule_manual_message),
                value = schedule.manualLockMessage,
                enabled = !state.scheduleSaving,
                onValueChange = { onDraftChange(schedule.copy(manualLockMessage = it.take(500))) },
            )
        }

        Spacer(Modifier.height(16.dp))
        SectionHeader(title = stringResource(R.string.security_schedule_presets_title))
        Spacer(Modifier.height(2.dp))
        Text(
            text = stringResource(R.string.security_schedule_presets_desc),
            color = colors.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )

        // Presets are grouped by category. groupBy keeps the order in which each category first
        // appears in schedulePresets, and that order sets the order of the sections.
        schedulePresets.groupBy { it.category }.forEach { (cat, presets) ->
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(cat.titleRes),
                color = colors.primary.toComposeColor(),
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(Modifier.height(6.dp))
            presets.forEach { preset ->
                val slots = schedule.slotsForPreset(preset)
                val enabled = slots.any { it.enabled }
                val days = presetDayRanges(preset, slots)
                // The default message is resolved here because stringResource can only run in
                // composition, while onPresetToggled is a plain function.
                val defaultMessage = stringResource(preset.messageRes)
                // suspended marks a preset that is on but held off by the master switch.
                PresetCard(
                    preset = preset,
                    enabled = enabled,
                    suspended = enabled && !schedule.enabled,
                    days = days,
                    saving = state.scheduleSaving,
                    onToggle = { wanted -> onPresetToggled(schedule, preset, defaultMessage, onDraftChange, localError, wanted) },
                    onEdit = { onPresetSelected(preset, editingPreset) },
                )
                Spacer(Modifier.height(8.dp))
            }
        }

        // Local validation errors from the preset switches and the Save button appear below the
        // presets, resolved from the stored resource id.
        localError.value?.let {
            Spacer(Modifier.height(4.dp))
            Text(text = stringResource(it), color = colors.danger.toComposeColor(), style = MaterialTheme.typography.labelSmall)
        }

        Spacer(Modifier.height(16.dp))
        SectionHeader(title = stringResource(R.string.security_schedule_custom_title))
        Spacer(Modifier.height(2.dp))
        Text(
            text = stringResource(R.string.security_schedule_custom_desc),
            color = colors.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
        // The list appears only when the schedule has custom slots. The section title and the add
        // button show either way.
        if (custom.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            // Toggling matches slots by id and never touches a slot whose id is null. Deleting
            // keeps only the slots whose id differs from this slot's id. Both build a new draft
            // instead of changing the old one.
            custom.forEach { slot ->
                CustomScheduleSlotRow(
                    slot = slot,
                    saving = state.scheduleSaving,
                    onToggle = { wanted ->
                        onDraftChange(
                            schedule.copy(
                                slots = schedule.slots.map { s ->
                                    if (s.id != null && s.id == slot.id) s.copy(enabled = wanted) else s
                                },
                            ),
                        )
                    },
                    onDelete = {
                        onDraftChange(schedule.copy(slots = schedule.slots.filterNot { it.id == slot.id }))
                    },
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // Add is disabled while saving and once the schedule holds 60 or more slots. The limit
        // text below then explains why.
        TextButton(onClick = onAddSlot, enabled = !state.scheduleSaving && schedule.slots.size < 60) {
            Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.primary.toComposeColor())
            Spacer(Modifier.width(6.dp))
            Text(text = stringResource(R.string.security_schedule_add), color = colors.primary.toComposeColor())
        }
        if (schedule.slots.size >= 60) {
            Text(
                text = stringResource(R.string.security_schedule_max),
                color = colors.warning.toComposeColor(),
                style = MaterialTheme.typography.labelSmall,
            )
        }

        Spacer(Modifier.height(10.dp))
        // Checks run in this order. Any enabled slot whose start equals its end gives the
        // equal-bounds error. Any enabled slot with a day outside 0..6 or an empty time gives the
        // invalid error. Otherwise onSaveClicked checks for overlaps and then saves. Disabled
        // slots skip these checks. For example, an enabled slot from 22:00 to 22:00 shows the
        // equal-bounds message and nothing is sent.
        Button(
            onClick = {
                when {
                    schedule.slots.any { it.enabled && it.start == it.end } -> {
                        localError.value = R.string.family_device_schedule_equal_bounds
                    }
                    schedule.slots.any { it.enabled && (it.dayOfWeek !in 0..6 || it.start.isEmpty() || it.end.isEmpty()) } -> {
                        localError.value = R.string.family_device_schedule_invalid
                    }
                    else -> {
                        onSaveClicked(schedule, onSave, localError)
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.scheduleSaving,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.primary.toComposeColor(),
                contentColor = colors.onPrimary.toComposeColor(),
            ),
        ) {
            Text(
                text = if (state.scheduleSaving) {
                    stringResource(R.string.device_saving)
                } else {
                    stringResource(R.string.security_schedule_save)
                },
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.security_schedule_save_hint),
            color = colors.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.labelSmall,
        )
        // A server-side schedule error takes precedence over the saved notice, so both never show
        // at once.
        when {
            state.scheduleError != null -> {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = securityErrorText(state.scheduleError),
                    color = colors.danger.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            state.scheduleSaved -> {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.security_schedule_saved),
                    color = colors.success.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }

    // The edit dialog is composed after the Column and reads the preset's slots afresh on each
    // recomposition. Its onSave passes enabled = true, so saving from the dialog always switches
    // the preset on, and with it the master switch.
    editingPreset.value?.let { preset ->
        val defaultMessage = stringResource(preset.messageRes)
        val current = schedule.slotsForPreset(preset)
        EditSchedulePresetDialog(
            preset = preset,
            currentSlots = current,
            defaultMessage = defaultMessage,
            disabled = state.scheduleSaving,
            error = localError.value,
            onDismiss = { writeEditingPreset(editingPreset, null) },
            onSave = { days, message ->
                onPresetApplied(schedule, preset, defaultMessage, onDraftChange, editingPreset, localError, days, message, true)
            },
        )
    }
}

// Small state helpers and the callbacks used by the schedule editor, such as preset
// toggling, slot editing, saving and applying a preset.

private fun readEditingPreset(editingPreset: State<SchedulePreset?>): SchedulePreset? = editingPreset.value

/**
 * All changes to the open preset go through this setter, and null closes the dialog.
 */
private fun writeEditingPreset(editingPreset: MutableState<SchedulePreset?>, preset: SchedulePreset?) {
    editingPreset.value = preset
}

private fun readLocalError(localError: State<Int?>): Int? = localError.value

/**
 * Writing null clears the message shown below the presets and inside the preset dialog.
 */
private fun writeLocalError(localError: MutableState<Int?>, error: Int?) {
    localError.value = error
}

/**
 * Switching a preset on while the master switch is off turns the master switch on too; switching
 * it off leaves the master switch as it is. The result is rejected when it exceeds 60 slots or has
 * an active overlap. Then only the error is set and the draft stays the same, so the card's
 * switch, which reads the draft, stays where it was. For example, 58 slots plus a preset adding 3
 * gives 61, which is over the limit.
 */
private fun onPresetToggled(
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    preset: SchedulePreset,
    defaultMessage: String,
    onDraftChange: (com.alririx.parent.shared.model.DeviceSchedule) -> Unit,
    localError: MutableState<Int?>,
    next: Boolean,
) {
    val base = if (next && !schedule.enabled) schedule.copy(enabled = true) else schedule
    val updated = togglePreset(base, preset, next, defaultMessage)
    when {
        updated.slots.size > 60 -> {
            writeLocalError(localError, R.string.security_schedule_preset_limit)
        }
        hasActiveScheduleOverlap(updated.slots) -> {
            writeLocalError(localError, R.string.security_schedule_overlap)
        }
        else -> {
            writeLocalError(localError, null)
            onDraftChange(updated)
        }
    }
}

/**
 * Opening the edit dialog only records the preset. The dialog is composed by ScheduleEditor
 * whenever the stored value is non-null.
 */
private fun onPresetSelected(preset: SchedulePreset, editingPreset: MutableState<SchedulePreset?>) {
    writeEditingPreset(editingPreset, preset)
}

private fun onSlotEnabledChanged(
    onDraftChange: (com.alririx.parent.shared.model.DeviceSchedule) -> Unit,
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    slot: com.alririx.parent.shared.model.DeviceScheduleSlot,
    next: Boolean,
) {
    val updatedSlots = schedule.slots.map { if (it == slot) it.copy(enabled = next) else it }
    onDraftChange(schedule.copy(slots = updatedSlots))
}

private fun onSlotRemoved(
    onDraftChange: (com.alririx.parent.shared.model.DeviceSchedule) -> Unit,
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    slot: com.alririx.parent.shared.model.DeviceScheduleSlot,
) {
    val remaining = schedule.slots.filterNot { it == slot }
    onDraftChange(schedule.copy(slots = remaining))
}

/**
 * The last check before saving. An overlap sets the message and blocks the save. Otherwise any old
 * message is cleared and onSave runs.
 */
private fun onSaveClicked(
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    onSave: () -> Unit,
    localError: MutableState<Int?>,
) {
    if (hasActiveScheduleOverlap(schedule.slots)) {
        writeLocalError(localError, R.string.security_schedule_overlap)
    } else {
        writeLocalError(localError, null)
        onSave()
    }
}

/**
 * Compares the requested enabled flag, message and day map with those derived from the preset's
 * current slots. existingMessage is the first non-blank slot message, or the preset's default.
 * When nothing differs, the dialog just closes and the draft and error are left untouched. The day
 * maps are compared with map and list equality, so ranges in a different order count as a change.
 */
private fun onPresetApplied(
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    preset: SchedulePreset,
    presetDefaultMessage: String,
    onDraftChange: (com.alririx.parent.shared.model.DeviceSchedule) -> Unit,
    editingPreset: MutableState<SchedulePreset?>,
    localError: MutableState<Int?>,
    days: Map<Int, List<PresetRange>>,
    message: String,
    enabled: Boolean,
) {
    val existing = schedule.slotsForPreset(preset)
    val existingDays = presetDayRanges(preset, existing)
    val existingMessage = existing.firstOrNull { it.message.isNotBlank() }?.message ?: presetDefaultMessage
    val existingEnabled = existing.any { it.enabled }
    val changed = enabled != existingEnabled || message != existingMessage || days != existingDays

    when {
        changed.not() -> writeEditingPreset(editingPreset, null)
        else -> {
            // This uses the same master-switch rule, 60-slot limit and overlap check as
            // onPresetToggled. On an error the dialog stays open with the message shown inside it;
            // only a passing draft is stored and closes the dialog.
            val base = if (enabled && !schedule.enabled) schedule.copy(enabled = true) else schedule
            val updated = applyPreset(base, preset, days, message, enabled)
            when {
                updated.slots.size > 60 -> {
                    writeLocalError(localError, R.string.security_schedule_preset_limit)
                }
                hasActiveScheduleOverlap(updated.slots) -> {
                    writeLocalError(localError, R.string.security_schedule_overlap)
                }
                else -> {
                    writeLocalError(localError, null)
                    onDraftChange(updated)
                    writeEditingPreset(editingPreset, null)
                }
            }
        }
    }
}

// Schedule hero card of the security screen. It reads the schedule and the current
// time to show the state, the next slot and the active presets.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ScheduleHero(schedule: DeviceSchedule) {
    // The current time is read on each composition from the default calendar, so the next-slot
    // text is only as fresh as the last recomposition.
    val tokens = LocalMascotTokens.current
    val today = Calendar.getInstance()
    // Calendar numbers Sunday 1 through Saturday 7. Adding 5 and taking mod 7 shifts this so
    // Monday is 0, as in the slots. For example, Monday 2 gives 0, Saturday 7 gives 5 and Sunday 1
    // gives 6.
    val todayMondayIndexed = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7
    // Minutes since midnight. For example, 14:30 gives 14 × 60 + 30 = 870.
    val minuteOfDay = today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE)
    val enabledSlots = schedule.slots.count { it.enabled }
    // Counts the distinct presets that own at least one enabled slot. A slot's presetKey matches a
    // preset when it appears in that preset's windowKeys. Slots without a key, or without a
    // matching preset, add nothing.
    val activeCategories = schedule.slots
        .filter { it.enabled && it.presetKey != null }
        .mapNotNull { slot ->
            schedulePresets.firstOrNull { slot.presetKey in it.windowKeys }?.id
        }
        .distinct()
        .size
    // The next slot is looked up only while the master switch is on. Otherwise next is null, and
    // the subtitle branches below never reach it.
    val next = if (schedule.enabled) nextScheduleSlot(schedule, todayMondayIndexed, minuteOfDay) else null
    // Three states: enabled, suspended when it is off with enabled slots, and disabled when
    // nothing is enabled. The accent below uses the same conditions, so the colour always matches
    // the title.
    val title = when {
        schedule.enabled -> stringResource(R.string.protection_schedule_enabled)
        enabledSlots > 0 -> stringResource(R.string.protection_schedule_suspended)
        else -> stringResource(R.string.protection_schedule_disabled)
    }
    val accent = when {
        schedule.enabled -> tokens.primary.toComposeColor()
        enabledSlots > 0 -> tokens.warning.toComposeColor()
        else -> tokens.textSecondary.toComposeColor()
    }
    // When the schedule is off, the subtitle shows either the enable hint or the count of enabled
    // slots. When it is on, it shows no-next or the next slot's start and its preset title. A slot
    // matching no preset gets the custom-slot label.
    val subtitle = when {
        !schedule.enabled && enabledSlots == 0 -> stringResource(R.string.security_schedule_enable_desc)
        !schedule.enabled -> stringResource(R.string.protection_schedule_active_slots, enabledSlots)
        next == null -> stringResource(R.string.protection_next_none)
        else -> {
            val preset = schedulePresets.firstOrNull { next.slot.presetKey in it.windowKeys }
                ?.titleRes
                ?.let { stringResource(it) }
                ?: stringResource(R.string.protection_custom_slot)
            // A daysAhead of 0 reads as today and 1 as tomorrow. Larger values name the weekday.
            // For example, on Friday (index 4), daysAhead 3 gives (3 + 4) % 7 = 0, which is
            // Monday.
            when (next.daysAhead) {
                0 -> stringResource(R.string.protection_next_today, next.slot.start, preset)
                1 -> stringResource(R.string.protection_next_tomorrow, next.slot.start, preset)
                else -> stringResource(
                    R.string.protection_next_day,
                    dayLongLabel((next.daysAhead + todayMondayIndexed) % 7),
                    next.slot.start,
                    preset
                )
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = accent.soft(0.10f).compositeOver(tokens.background.toComposeColor()),
        shadowElevation = 2.dp,
        border = BorderStroke(1.dp, accent.soft(0.24f))
    ) {
        Column(Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .background(accent.soft(0.16f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Schedule,
                        contentDescription = null,
                        tint = accent,
                        modifier = Modifier.size(28.dp)
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleLarge,
                        color = tokens.textPrimary.toComposeColor(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = tokens.textSecondary.toComposeColor(),
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The count is passed twice: once to pick the plural form, and once as the format
                // argument of that form.
                StatusPill(
                    text = pluralStringResource(
                        R.plurals.protection_active_categories,
                        activeCategories,
                        activeCategories
                    ),
                    color = accent,
                    textColor = tokens.textPrimary.toComposeColor()
                )
                StatusPill(
                    text = pluralStringResource(R.plurals.protection_active_slots, enabledSlots, enabledSlots),
                    color = tokens.textSecondary.toComposeColor(),
                    textColor = tokens.textPrimary.toComposeColor()
                )
            }
        }
    }
}

// A labelled, bordered text input whose colours come from the app's theme tokens.
@Composable
private fun ScheduleMessageField(
    label: String,
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = tokens.surfaceElevated.toComposeColor(),
        border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.35f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            Text(
                text = label,
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.height(4.dp))
            // maxLines limits only how many lines show. The length limit comes from the callers,
            // which cut to 500 characters.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = tokens.textPrimary.toComposeColor()
                ),
                maxLines = 2,
                cursorBrush = SolidColor(tokens.primary.toComposeColor())
            )
        }
    }
}

// Bar shown while schedule changes are unsaved. It draws a warning surface
// with an icon, two lines of text and a save button whose label depends on
// the saving state.
@Composable
private fun UnsavedScheduleBar(
    saving: Boolean,
    onSave: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val warning = tokens.warning.toComposeColor()
    // navigationBarsPadding keeps the bar above the system navigation bar, since it sits at the
    // bottom of the screen's Column.
    Surface(
        modifier = Modifier.navigationBarsPadding(),
        color = warning.soft(0.12f),
        border = BorderStroke(1.dp, warning.soft(0.35f)),
    ) {
        Row(
            Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = warning,
            )
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.security_schedule_unsaved_title),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    stringResource(R.string.security_schedule_unsaved_body),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.width(8.dp))
            // The button is disabled while saving, and its content switches to a spinner then, so
            // a second save cannot be started from the bar.
            Button(
                onClick = onSave,
                enabled = !saving,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = warning,
                    contentColor = tokens.onPrimary.toComposeColor(),
                ),
            ) { unsavedScheduleBarButtonLabel(saving) }
        }
    }
}

/** Save-button label for [UnsavedScheduleBar] — spinner while persisting, text otherwise. */
@Composable
private fun unsavedScheduleBarButtonLabel(saving: Boolean) {
    if (saving) {
        // The spinner uses the onPrimary colour so it stays visible on the warning-coloured
        // button.
        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp,
            color = LocalMascotTokens.current.onPrimary.toComposeColor())
    } else {
        Text(stringResource(R.string.action_save), style = MaterialTheme.typography.labelLarge)
    }
}

// Card for one schedule preset: icon, title, status pill, enable switch, day ranges and edit action.
@Composable
private fun PresetCard(
    preset: SchedulePreset,
    enabled: Boolean,
    suspended: Boolean,
    days: Map<Int, List<PresetRange>>,
    saving: Boolean,
    onToggle: (Boolean) -> Unit,
    onEdit: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // suspended takes priority over enabled. The caller sets suspended only for an enabled preset
    // while the master switch is off.
    val accent = when {
        suspended -> tokens.warning.toComposeColor()
        enabled -> tokens.primary.toComposeColor()
        else -> tokens.textSecondary.toComposeColor()
    }
    val shape = RoundedCornerShape(24.dp)
    // An enabled preset gets a tinted card with a stronger border and a small shadow. An off
    // preset gets the plain surface.
    val cardColor = if (enabled) {
        accent.soft(0.10f).compositeOver(tokens.background.toComposeColor())
    } else {
        tokens.surface.toComposeColor()
    }
    val border = BorderStroke(
        1.dp,
        if (enabled) accent.soft(0.26f) else tokens.outline.toComposeColor().soft(0.45f),
    )
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = cardColor,
        tonalElevation = 0.dp,
        shadowElevation = if (enabled) 2.dp else 0.dp,
        border = border,
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .background(
                            if (enabled) accent.soft(0.14f) else tokens.surfaceElevated.toComposeColor(),
                            RoundedCornerShape(16.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = preset.icon,
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = if (enabled) accent else tokens.textSecondary.toComposeColor(),
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(preset.titleRes),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium,
                            color = tokens.textPrimary.toComposeColor(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // The pill's text and colours follow the same priority: suspended, then
                        // active, then inactive.
                        TonePill(
                            text = stringResource(
                                when {
                                    suspended -> R.string.security_schedule_preset_suspended
                                    enabled -> R.string.security_schedule_preset_active
                                    else -> R.string.security_schedule_preset_inactive
                                },
                            ),
                            color = if (enabled) (if (suspended) tokens.warning.toComposeColor() else tokens.primary.toComposeColor()).soft(0.14f) else tokens.surfaceElevated.toComposeColor(),
                            contentColor = if (suspended) tokens.warning.toComposeColor() else if (enabled) tokens.primary.toComposeColor() else tokens.textSecondary.toComposeColor(),
                        )
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = stringResource(preset.descriptionRes),
                        style = MaterialTheme.typography.bodySmall,
                        color = tokens.textSecondary.toComposeColor(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The switch has no state of its own. checked comes from the draft, so a toggle
                // that onPresetToggled rejects leaves the switch where it was.
                Switch(
                    checked = enabled,
                    onCheckedChange = onToggle,
                    enabled = !saving,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = tokens.onPrimary.toComposeColor(),
                        checkedTrackColor = tokens.primary.toComposeColor(),
                        uncheckedThumbColor = tokens.surface.toComposeColor(),
                        uncheckedTrackColor = tokens.outline.toComposeColor(),
                    ),
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // A preset with no day ranges shows an empty-state text instead of the grouped rows.
            val groups = groupPresetDays(days)
            if (groups.isEmpty()) {
                Text(
                    text = stringResource(R.string.security_schedule_empty),
                    style = MaterialTheme.typography.labelSmall,
                    color = tokens.textSecondary.toComposeColor(),
                )
            } else {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = tokens.surfaceElevated.toComposeColor(),
                ) {
                    PresetCardContent(dayGroups = groups, enabled = enabled, accent = accent, tokens = tokens)
                }
            }
            if (suspended) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.security_schedule_preset_suspended_hint),
                    style = MaterialTheme.typography.labelSmall,
                    color = tokens.warning.toComposeColor(),
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Spacer(modifier = Modifier.weight(1f))
                // The edit chip ignores taps while a save runs.
                Surface(
                    modifier = Modifier.clickable(enabled = !saving, onClick = onEdit),
                    shape = RoundedCornerShape(50),
                    color = accent.soft(0.12f),
                ) {
                    PresetEditLabel(accent = accent)
                }
            }
        }
    }
}

// Draws one custom schedule slot row: the day and time range,
// the optional message, an enable switch and a delete button.
@Composable
private fun CustomScheduleSlotRow(
    slot: DeviceScheduleSlot,
    saving: Boolean,
    onToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Surface(modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 3.dp), shape = RoundedCornerShape(16.dp), color = tokens.surfaceElevated.toComposeColor()) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // The start and end are joined into one string before they are passed as the
                // second format argument.
                Text(
                    stringResource(R.string.security_schedule_slot_range, dayLongLabel(slot.dayOfWeek), "${slot.start} – ${slot.end}"),
                    color = tokens.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                // A blank message adds no line, so rows without a message stay one line tall.
                if (slot.message.isNotBlank()) {
                    Text(
                        slot.message,
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Switch(
                checked = slot.enabled,
                onCheckedChange = onToggle,
                enabled = !saving,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = tokens.onPrimary.toComposeColor(),
                    checkedTrackColor = tokens.primary.toComposeColor(),
                    uncheckedThumbColor = tokens.surface.toComposeColor(),
                    uncheckedTrackColor = tokens.outline.toComposeColor(),
                ),
            )
            IconButton(onClick = onDelete, enabled = !saving) {
                Icon(Icons.Outlined.DeleteOutline, stringResource(R.string.action_remove), tint = tokens.danger.toComposeColor())
            }
        }
    }
}

// Draws a filled or outlined action button with an icon and a label.
@Composable
private fun SecurityActionButton(
    icon: ImageVector,
    label: String,
    filled: Boolean,
    danger: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Filled buttons use primary colours, with surfaceElevated and secondary text when disabled.
    // Outlined buttons pick their border, icon and label colours in the order disabled, then
    // danger, then primary, so a disabled danger button looks like any disabled button.
    if (filled) {
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = LocalMascotTokens.current.primary.toComposeColor(),
                contentColor = LocalMascotTokens.current.onPrimary.toComposeColor(),
                disabledContainerColor = LocalMascotTokens.current.surfaceElevated.toComposeColor(),
                disabledContentColor = LocalMascotTokens.current.textSecondary.toComposeColor(),
            ),
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(label)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(
                1.dp,
                when {
                    !enabled -> LocalMascotTokens.current.outline.toComposeColor().soft(0.5f)
                    danger -> LocalMascotTokens.current.danger.toComposeColor().soft(0.5f)
                    else -> LocalMascotTokens.current.primary.toComposeColor().soft(0.4f)
                },
            ),
        ) {
            val itemColor = when {
                !enabled -> LocalMascotTokens.current.textSecondary.toComposeColor()
                danger -> LocalMascotTokens.current.danger.toComposeColor()
                else -> LocalMascotTokens.current.primary.toComposeColor()
            }
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = itemColor)
            Spacer(Modifier.width(8.dp))
            Text(
                label,
                color = when {
                    !enabled -> LocalMascotTokens.current.textSecondary.toComposeColor()
                    danger -> LocalMascotTokens.current.danger.toComposeColor()
                    else -> LocalMascotTokens.current.primary.toComposeColor()
                },
            )
        }
    }
}

/**
 * Builds the content of the PIN card. Its buttons only set the shared dialog flags to true;
 * SecurityScreen composes the dialogs and closes them through its effects. state is read through
 * .value during invoke, so changes to pinSaved or pinError redraw this content.
 */
internal class SecurityScreenContent(
    private val tokens: ThemeTokens,
    private val security: DeviceSecurity?,
    private val deviceOwner: Boolean,
    private val showSetPin: MutableState<Boolean>,
    private val showRevealPin: MutableState<Boolean>,
    private val showClearPin: MutableState<Boolean>,
    private val showPinMode: MutableState<Boolean>,
    private val state: State<SecurityUiState>
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        Text(stringResource(R.string.security_pin_note), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(10.dp))
        // pinConfigured marks a PIN the phone reports as applied. pinPendingApply is true only
        // when no PIN is applied yet, a set time exists and no applied time exists.
        val pinAppliedOnPhone = security?.pinConfigured == true
        // A PIN has been set but the device has not applied it yet
        val pinPendingApply = !pinAppliedOnPhone && security?.pinSetAt != null && security.pinAppliedAt == null
        // The label checks clear-pending first, so a clear waiting on the phone reads as pending
        // even while the old PIN is still applied.
        val statusLabel = when {
            security?.pinClearPending == true ->
                stringResource(R.string.security_pin_pending_clear)
            pinAppliedOnPhone ->
                stringResource(R.string.security_pin_active)
            pinPendingApply ->
                stringResource(R.string.security_pin_pending_set)
            else ->
                stringResource(R.string.security_pin_none)
        }
        // The colour checks the applied PIN first. An applied PIN that is also pending clear shows
        // the pending-clear label in the success colour.
        val statusColor = when {
            pinAppliedOnPhone -> tokens.success.toComposeColor()
            security?.pinClearPending == true -> tokens.warning.toComposeColor()
            pinPendingApply -> tokens.warning.toComposeColor()
            else -> tokens.textSecondary.toComposeColor()
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(38.dp).background(statusColor.soft(0.14f), CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Key, null, modifier = Modifier.size(19.dp), tint = statusColor)
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(statusLabel, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
                // The applied time is shown whenever the phone has reported one, whatever the
                // label says.
                val appliedAt = security?.pinAppliedAt
                if (appliedAt != null) {
                    Text(stringResource(R.string.security_pin_applied_at, formatAlertDate(appliedAt)), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // Only a device-owner device gets working actions. Set or change is always offered. Reveal
        // and clear appear only once a PIN is configured.
        if (deviceOwner) {
            Spacer(Modifier.height(12.dp))
            SecurityActionButton(
                Icons.Filled.Key,
                label = if (security?.pinConfigured == true) stringResource(R.string.security_pin_change) else stringResource(R.string.security_pin_set),
                filled = true,
                onClick = { showSetPin.value = true }
            )
            if (security?.pinConfigured == true) {
                Spacer(Modifier.height(8.dp))
                SecurityActionButton(
                    Icons.Filled.Visibility,
                    label = stringResource(R.string.security_pin_reveal),
                    filled = false,
                    onClick = { showRevealPin.value = true }
                )
                Spacer(Modifier.height(8.dp))
                SecurityActionButton(
                    Icons.Filled.Delete,
                    label = stringResource(R.string.security_pin_clear),
                    filled = false,
                    danger = true,
                    onClick = { showClearPin.value = true }
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Security, null, modifier = Modifier.size(18.dp), tint = tokens.textSecondary.toComposeColor())
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.security_pin_mode), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.bodyMedium)
                    // "every_wake" shows the wake label. Any other value, including null, shows
                    // the boot label.
                    Text(
                        when (security?.pinMode) {
                            "every_wake" -> stringResource(R.string.security_pin_mode_wake)
                            else -> stringResource(R.string.security_pin_mode_boot)
                        },
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                TextButton(onClick = { showPinMode.value = true }) {
                    Text(stringResource(R.string.action_change), color = tokens.primary.toComposeColor())
                }
            }
        } else {
            Spacer(Modifier.height(12.dp))
            SecurityActionButton(
                Icons.Filled.Key,
                label = if (security?.pinConfigured == true) stringResource(R.string.security_pin_change) else stringResource(R.string.security_pin_set),
                filled = true,
                enabled = false,
                onClick = {}
            )
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.security_not_owner_title), color = tokens.warning.toComposeColor(), style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.security_not_owner_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
        }
        // The saved notice and the error are checked independently, so both can appear when the
        // state holds both.
        if (state.value.pinSaved) {
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.security_pin_saved), color = tokens.success.toComposeColor(), style = MaterialTheme.typography.labelSmall)
        }
        state.value.pinError?.let { error ->
            Spacer(Modifier.height(8.dp))
            Text(securityErrorText(error), color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.labelSmall)
        }
    }
}

// Draws one row of the device command history,
// showing the command, its time, any error and a status pill.
@Composable
private fun CommandHistoryRow(command: DeviceCommandSummary) {
    val mascot = LocalMascotTokens.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = mascot.surface.toComposeColor(),
        border = BorderStroke(1.dp, mascot.outline.toComposeColor().soft(0.4f)),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(mascot.secondary.toComposeColor().soft(0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.History,
                    null,
                    Modifier.size(18.dp),
                    tint = mascot.secondary.toComposeColor(),
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    commandLabel(command.command),
                    color = mascot.textPrimary.toComposeColor(),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    formatAlertDate(command.createdAt),
                    color = mascot.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
                if (!command.error.isNullOrBlank()) {
                    Text(
                        command.error ?: "",
                        color = mascot.danger.toComposeColor(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            TonePill(
                commandStatusLabel(command.status),
                commandStatusColor(command.status, mascot),
                commandStatusContentColor(command.status, mascot),
            )
        }
    }
}

// Helpers that turn security command and status codes into labels and colours,
// and the date-or-dash formatter.
@Composable
private fun commandLabel(command: String): String = stringResource(
    when (command) {
        "lock" -> R.string.security_command_lock
        "unlock" -> R.string.security_command_unlock
        "reboot" -> R.string.security_command_reboot
        "set_pin" -> R.string.security_command_set_pin
        "clear_pin" -> R.string.security_command_clear_pin
        "grant_time" -> R.string.security_command_grant_time
        "refresh_policy" -> R.string.security_command_refresh_policy
        else -> R.string.security_command_unknown
    }
)

/**
 * Any status not listed, including an empty string, maps to the unknown label.
 */
@Composable
private fun commandStatusLabel(status: String): String = stringResource(
    when (status) {
        "pending" -> R.string.security_command_status_pending
        "done" -> R.string.security_command_status_done
        "delivered" -> R.string.security_command_status_delivered
        "failed" -> R.string.security_command_status_failed
        "cancelled" -> R.string.security_command_status_cancelled
        else -> R.string.security_command_status_unknown
    }
)

/**
 * Pending and delivered share the warning background. Unknown statuses get the neutral elevated
 * surface.
 */
private fun commandStatusColor(status: String, tokens: ThemeTokens): Color = when (status) {
    "done" -> tokens.success.toComposeColor().soft(0.14f)
    "failed" -> tokens.danger.toComposeColor().soft(0.14f)
    "pending", "delivered" -> tokens.warning.toComposeColor().soft(0.14f)
    else -> tokens.surfaceElevated.toComposeColor()
}

/**
 * The content colour follows the same mapping as commandStatusColor, so each pill's text and
 * background stay paired.
 */
private fun commandStatusContentColor(status: String, tokens: ThemeTokens): Color = when (status) {
    "done" -> tokens.success.toComposeColor()
    "failed" -> tokens.danger.toComposeColor()
    "pending", "delivered" -> tokens.warning.toComposeColor()
    else -> tokens.textSecondary.toComposeColor()
}

/**
 * A null or blank time gives an em dash. Anything else goes to formatAlertDate.
 */
private fun dateOrDash(raw: String?): String = if (raw.isNullOrBlank()) "—" else formatAlertDate(raw)

/**
 * days must hold at least one entry, since the single-day and range branches read its first
 * element. Sorting first makes the label independent of input order. Seven entries give the
 * all-days text, and one entry gives the full day name.
 */
@Composable
private fun presetDayGroupLabel(days: List<Int>): String {
    val sorted = days.sorted()
    return when {
        sorted.size == 7 -> stringResource(R.string.security_schedule_days_all)
        // A consecutive run prints the first and last short labels joined by a dash; for example,
        // [2, 0, 1] sorts to 0..2 and shows only those two ends. Gaps, as in [0, 2, 4], list every
        // short label separated by " · ".
        sorted.size == 1 -> dayLongLabel(sorted.first())
        // Consecutive days are shown as a range.
        sorted.zipWithNext().all { (first, second) -> second == first + 1 } -> "${dayShortLabel(sorted.first())}–${dayShortLabel(sorted.last())}"
        else -> sorted.map { dayShortLabel(it) }.joinToString(" · ")
    }
}

/**
 * Draws the editor for the selected day inside EditSchedulePresetDialog. selectedRanges is that
 * day's list, captured when the object is built; the MutableStates are owned by the dialog and
 * shared with it. Every change to the ranges goes through updateDay, which also clears errorRes.
 */
private class EditSchedulePresetDayContent(
    private val selectedRanges: List<PresetRange>,
    private val days: MutableState<Map<Int, List<PresetRange>>>,
    private val selectedDay: MutableIntState,
    private val saving: Boolean,
    private val preset: SchedulePreset,
    private val tokens: ThemeTokens,
    private val errorRes: MutableState<Int?>,
    private val copyMode: MutableState<Boolean>,
    private val copyTargets: MutableState<Set<Int>>,
    private val editingTarget: MutableState<PresetTimeTarget?>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        dayLongLabel(selectedDay.intValue),
                        color = tokens.textPrimary.toComposeColor(),
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(
                        text = if (selectedRanges.isEmpty()) stringResource(R.string.security_schedule_preset_day_empty)
                        else selectedRanges.joinToString(" · ") { "${it.start} – ${it.end}" },
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Switching a day on fills it with defaultRangesFor. Switching it off removes the
                // day from the map. Both reset copy mode and its targets. When the preset has no
                // defaults at all, the empty list removes the day again, so the switch stays off.
                Switch(
                    checked = selectedRanges.isNotEmpty(),
                    onCheckedChange = { enabled ->
                        if (enabled) updateDay(days, errorRes, selectedDay.intValue, defaultRangesFor(preset, selectedDay.intValue))
                        else updateDay(days, errorRes, selectedDay.intValue, emptyList())
                        copyMode.value = false
                        copyTargets.value = emptySet()
                    },
                    enabled = !saving,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = tokens.onPrimary.toComposeColor(),
                        checkedTrackColor = tokens.primary.toComposeColor(),
                        uncheckedThumbColor = tokens.surface.toComposeColor(),
                        uncheckedTrackColor = tokens.outline.toComposeColor()
                    )
                )
            }
            // Each range shows tappable start and end fields. A tap only stores a
            // PresetTimeTarget, and the dialog opens the time picker from it.
            selectedRanges.forEachIndexed { index, range ->
                Spacer(
                    modifier = Modifier.height(8.dp)
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    PresetTimeField(
                        label = stringResource(R.string.security_schedule_start),
                        value = range.start,
                        modifier = Modifier.weight(1f),
                        onClick = { editingTarget.value = PresetTimeTarget(selectedDay.intValue, index, true) }
                    )
                    PresetTimeField(
                        label = stringResource(R.string.security_schedule_end),
                        value = range.end,
                        modifier = Modifier.weight(1f),
                        onClick = { editingTarget.value = PresetTimeTarget(selectedDay.intValue, index, false) }
                    )
                    // Removing a range drops it by index. When it was the day's last range,
                    // updateDay removes the whole day from the map.
                    IconButton(
                        onClick = {
                            updateDay(
                                days = days,
                                errorRes = errorRes,
                                day = selectedDay.intValue,
                                ranges = selectedRanges.filterIndexed { idx, _ -> idx != index }
                            )
                        },
                        enabled = !saving
                    ) { removeRangeIcon(tokens) }
                }
                // For example, 22:00 to 06:00 parses to 1320 and 360. Since 1320 > 360, the hint
                // shows 06:00. Times that fail to parse show no hint.
                val start = parseTimeMinutes(range.start)
                val end = parseTimeMinutes(range.end)
                // A range ending before it starts runs over into the next day.
                if (start != null && end != null && start > end) {
                    Text(
                        text = stringResource(R.string.security_schedule_next_day_hint, range.end),
                        color = tokens.primary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // Examples: a last range ending at 21:30 adds 21:30 to 22:30. One ending at 23:30
            // gives 1410 + 60 = 1470, which is capped at 1440. An unparseable start falls back to
            // 1200 minutes.
            TextButton(
                onClick = {
                    // The new range starts where the last one ends, or at 20:00 if there is none or it ends at midnight.
                    val last = selectedRanges.lastOrNull()
                    val start = last?.end ?: "20:00"
                    val safeStart = if (start == "24:00") "20:00" else start
                    val startMinutes = parseTimeMinutes(safeStart) ?: 20 * 60
                    val endMinutes = (startMinutes + 60).coerceAtMost(24 * 60)
                    updateDay(days, errorRes, selectedDay.intValue, selectedRanges + PresetRange(safeStart, formatTimeMinutes(endMinutes)))
                },
                enabled = !saving
            ) { addRangeLabel(tokens) }
        }
    }
}

/**
 * Lists the preset's time ranges, one row per group of days.
 */
@Composable
private fun PresetCardContent(
    dayGroups: List<PresetDayGroup>,
    enabled: Boolean,
    accent: Color,
    tokens: ThemeTokens,
) {
    // A spacer goes between groups but not before the first. Each row joins the day label with
    // that group's ranges.
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
        dayGroups.forEachIndexed { index, group ->
            if (index > 0) Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = if (enabled) accent else tokens.textSecondary.toComposeColor(),
                )
                Spacer(modifier = Modifier.width(6.dp))
                val dayLabel = presetDayGroupLabel(group.days)
                val ranges = group.ranges.joinToString(", ") { "${it.start} – ${it.end}" }
                Text(
                    text = "$dayLabel · $ranges",
                    color = if (enabled) tokens.textPrimary.toComposeColor()
                    else tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Names the field the time picker edits: a day, the index of the range in that day's list, and
 * true for the start or false for the end.
 */
private data class PresetTimeTarget(
    val day: Int,
    val rangeIndex: Int,
    val start: Boolean
)
/** The message of a failed protected action (device command, PIN, mode or schedule). */
@Composable
internal fun securityErrorText(error: SecurityActionError): String = stringResource(
    when (error) {
        /**
         * The when has no else branch, so it must list every SecurityActionError constant; a new
         * constant will not compile until it gets a branch here.
         */
        SecurityActionError.PASSWORD -> R.string.security_error_password
        SecurityActionError.INVALID_INPUT -> R.string.security_error_invalid
        SecurityActionError.RATE_LIMITED -> R.string.security_error_rate
        SecurityActionError.NETWORK -> R.string.security_error_network
        SecurityActionError.SERVER -> R.string.security_error_server
        SecurityActionError.SESSION -> R.string.security_error_session
        SecurityActionError.UNKNOWN -> R.string.security_error_unknown
    },
)

/** Monday is 0, as in the schedule's slots. */
@Composable
private fun dayShortLabel(day: Int): String = stringResource(
    when (day) {
        // 0 through 5 map to Monday through Saturday. Everything else, 6 and any out-of-range
        // value alike, gets the Sunday label.
        0 -> R.string.places_day_mon
        1 -> R.string.places_day_tue
        2 -> R.string.places_day_wed
        3 -> R.string.places_day_thu
        4 -> R.string.places_day_fri
        5 -> R.string.places_day_sat
        else -> R.string.places_day_sun
    },
)

/**
 * day.mod(7) brings any value, negative ones included, into 0..6; for example, -1 gives 6 and 7
 * gives 0. Adding 1 fits DayOfWeek.of, which counts Monday as 1 and Sunday as 7. The full name
 * uses the first configured locale, with its first character title-cased.
 */
@Composable
internal fun dayLongLabel(day: Int): String =
    DayOfWeek.of(day.mod(7) + 1).getDisplayName(TextStyle.FULL, LocalConfiguration.current.locales[0])
        .replaceFirstChar { it.titlecase(LocalConfiguration.current.locales[0]) }

/**
 * The background is the given colour softened to 0.14, while the text keeps its full colour.
 */
@Composable
private fun StatusPill(text: String, color: Color, textColor: Color) =
    TonePill(text = text, color = color.soft(0.14f), contentColor = textColor)

@Composable
private fun PresetEditLabel(accent: Color) {
    Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(16.dp), tint = accent)
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.action_change), color = accent, style = MaterialTheme.typography.labelLarge)
    }
}

/** The phone's PIN once the parent asked to see it. */
@Composable
private fun RevealedPinCard(pin: String, onHide: () -> Unit) {
    val tokens = LocalMascotTokens.current
    MascotCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Key, contentDescription = null, modifier = Modifier.size(20.dp), tint = tokens.primary.toComposeColor())
            Spacer(Modifier.width(10.dp))
            Text(pin, modifier = Modifier.weight(1f), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineSmall)
            // Hide hands the action back to the caller, and the card disappears once revealedPin
            // becomes null.
            TextButton(onClick = onHide) { Text(stringResource(R.string.security_pin_hide), color = tokens.primary.toComposeColor()) }
        }
    }
}

/** A dialog of the PIN and schedule actions: its fields, the error and a confirm kept off while saving. */
@Composable
private fun SecurityDialog(
    title: String,
    confirm: String,
    saving: Boolean,
    error: String?,
    confirmEnabled: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    body: @Composable () -> Unit,
) {
    // Confirm needs confirmEnabled and no save in progress, and its label changes to the saving
    // text meanwhile. The dismiss button is disabled while saving, but onDismissRequest still
    // calls onDismiss on an outside tap or back.
    val tokens = LocalMascotTokens.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                body()
                error?.let { Text(it, color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = confirmEnabled && !saving) {
                Text(if (saving) stringResource(R.string.device_saving) else confirm)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !saving) { Text(stringResource(R.string.cancel)) } },
        containerColor = tokens.surface.toComposeColor(),
        titleContentColor = tokens.textPrimary.toComposeColor(),
        textContentColor = tokens.textSecondary.toComposeColor(),
    )
}

/**
 * A single-line field whose text is masked by PasswordVisualTransformation. It holds the parent's
 * account password for protected actions.
 */
@Composable
private fun SecurityPasswordField(password: String, onChange: (String) -> Unit) = OutlinedTextField(
    password,
    onChange,
    label = { Text(stringResource(R.string.device_command_password)) },
    singleLine = true,
    visualTransformation = PasswordVisualTransformation(),
)

/** "boot_only" or "every_wake", as the phone knows them. */
@Composable
private fun PinModeChoice(mode: String, onChange: (String) -> Unit) {
    // The row and the radio button both call onChange with the same value. A mode that is neither
    // of the two values leaves both radios unselected.
    listOf("boot_only" to R.string.security_pin_mode_boot, "every_wake" to R.string.security_pin_mode_wake).forEach { (value, label) ->
        Row(Modifier.fillMaxWidth().clickable { onChange(value) }, verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = mode == value, onClick = { onChange(value) })
            Text(stringResource(label))
        }
    }
}

@Composable
private fun SetPinDialog(
    pinMode: String,
    saving: Boolean,
    error: SecurityActionError?,
    onDismiss: () -> Unit,
    onConfirm: (pin: String, mode: String, password: String) -> Unit,
) {
    // These fields live only while the dialog is composed. The dialog leaves composition when it
    // closes, so each opening starts with an empty PIN and password and the passed mode.
    var pin by remember { mutableStateOf("") }
    var mode by remember { mutableStateOf(pinMode) }
    var password by remember { mutableStateOf("") }
    SecurityDialog(
        stringResource(R.string.security_pin_set), stringResource(R.string.action_save), saving, error?.let { securityErrorText(it) },
        pin.isNotBlank() && password.isNotBlank(), onDismiss, { onConfirm(pin, mode, password) },
    ) {
        // Only digits are kept, up to 8. For example, typing "12a3-4567890" keeps "12345678". The
        // confirm button needs only a non-blank PIN and password.
        OutlinedTextField(
            pin,
            { pin = it.filter(Char::isDigit).take(8) },
            label = { Text(stringResource(R.string.child_settings_pin_field)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
        Text(stringResource(R.string.security_pin_mode), style = MaterialTheme.typography.labelLarge)
        PinModeChoice(mode) { mode = it }
        SecurityPasswordField(password) { password = it }
    }
}

@Composable
private fun RevealPinDialog(saving: Boolean, error: SecurityActionError?, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Confirm stays disabled until the password is non-blank.
    var password by remember { mutableStateOf("") }
    SecurityDialog(
        stringResource(R.string.security_pin_reveal), stringResource(R.string.security_pin_show), saving, error?.let { securityErrorText(it) },
        password.isNotBlank(), onDismiss, { onConfirm(password) },
    ) { SecurityPasswordField(password) { password = it } }
}

@Composable
private fun ClearPinDialog(saving: Boolean, error: SecurityActionError?, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Same flow as reveal: a password, then onConfirm. The result arrives through state.
    var password by remember { mutableStateOf("") }
    SecurityDialog(
        stringResource(R.string.security_pin_clear), stringResource(R.string.action_remove), saving, error?.let { securityErrorText(it) },
        password.isNotBlank(), onDismiss, { onConfirm(password) },
    ) { SecurityPasswordField(password) { password = it } }
}

@Composable
private fun PinModeDialog(
    currentMode: String,
    saving: Boolean,
    error: SecurityActionError?,
    onDismiss: () -> Unit,
    onConfirm: (password: String, mode: String) -> Unit,
) {
    // The mode starts from the caller's current mode, so an unchanged choice sends the same mode
    // again.
    var mode by remember { mutableStateOf(currentMode) }
    var password by remember { mutableStateOf("") }
    SecurityDialog(
        stringResource(R.string.security_pin_mode), stringResource(R.string.action_save), saving, error?.let { securityErrorText(it) },
        password.isNotBlank(), onDismiss, { onConfirm(password, mode) },
    ) {
        PinModeChoice(mode) { mode = it }
        SecurityPasswordField(password) { password = it }
    }
}

/** Picks the days of a custom slot; each chosen day gets its own slot of the schedule. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DayChips(selected: Set<Int>, onToggle: (Int) -> Unit) {
    // Shows 0 to 6 as chips and reports taps. Whether a tap selects one day or several depends on
    // the caller's set.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        (0..6).forEach { day ->
            FilterChip(selected = day in selected, onClick = { onToggle(day) }, label = { Text(dayShortLabel(day)) })
        }
    }
}

/** A custom lock slot: a day, a start and an end (HH:MM) and its message. */
@Composable
private fun AddScheduleSlotDialog(onDismiss: () -> Unit, onConfirm: (DeviceScheduleSlot) -> Unit) {
    // The day starts at 0, Monday. Passing a one-element set to DayChips makes picking a day
    // replace the previous one.
    var day by remember { mutableIntStateOf(0) }
    var start by remember { mutableStateOf("") }
    var end by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    // Saving is fixed at false and the error at null. Confirm is enabled only when both times
    // parse. The new slot gets a random UUID id and a trimmed message.
    SecurityDialog(
        stringResource(R.string.security_schedule_add), stringResource(R.string.security_schedule_add), false, null,
        parseTimeMinutes(start) != null && parseTimeMinutes(end) != null, onDismiss,
        { onConfirm(DeviceScheduleSlot(id = UUID.randomUUID().toString(), dayOfWeek = day, start = start, end = end, message = message.trim())) },
    ) {
        DayChips(setOf(day)) { day = it }
        // Input is cut to 5 characters, enough for HH:MM. The format is checked only through
        // parseTimeMinutes in the confirm condition.
        OutlinedTextField(start, { start = it.take(5) }, label = { Text(stringResource(R.string.security_schedule_start)) }, singleLine = true)
        OutlinedTextField(end, { end = it.take(5) }, label = { Text(stringResource(R.string.security_schedule_end)) }, singleLine = true)
        OutlinedTextField(message, { message = it.take(500) }, label = { Text(stringResource(R.string.security_schedule_default_message)) })
    }
}

private fun updateDay(
    days: MutableState<Map<Int, List<PresetRange>>>,
    errorRes: MutableState<Int?>,
    day: Int,
    ranges: List<PresetRange>,
) {
    // An empty list removes the day key. Otherwise the day's list is replaced. For example, {0:
    // [a]} with day 0 and [] becomes {}. Any change also clears errorRes.
    days.value = if (ranges.isEmpty()) days.value - day else days.value + (day to ranges)
    errorRes.value = null
}

/**
 * Uses the preset's default ranges for this day. When the day has none, it takes the first entry
 * of defaultDays in map order, and an empty map gives an empty list.
 */
private fun defaultRangesFor(preset: SchedulePreset, day: Int): List<PresetRange> =
    preset.defaultDays[day] ?: preset.defaultDays.values.firstOrNull().orEmpty()

@Composable
private fun addRangeLabel(tokens: ThemeTokens) {
    Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp), tint = tokens.primary.toComposeColor())
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.security_schedule_add), color = tokens.primary.toComposeColor())
}

@Composable
private fun removeRangeIcon(tokens: ThemeTokens) =
    Icon(Icons.Outlined.DeleteOutline, stringResource(R.string.security_schedule_delete), tint = tokens.danger.toComposeColor())

/** A time shown as a field; a tap opens the time picker. */
@Composable
private fun PresetTimeField(label: String, value: String, modifier: Modifier, onClick: () -> Unit) {
    val tokens = LocalMascotTokens.current
    // The whole surface is clickable, so a tap on the label or the value opens the picker.
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = tokens.surfaceElevated.toComposeColor(),
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(label, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelSmall)
            Text(value, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall)
        }
    }
}

/** Edits a preset's days, ranges and message; saving applies it, switched on. */
@Composable
private fun EditSchedulePresetDialog(
    preset: SchedulePreset,
    currentSlots: List<DeviceScheduleSlot>,
    defaultMessage: String,
    disabled: Boolean,
    error: Int?,
    onDismiss: () -> Unit,
    onSave: (days: Map<Int, List<PresetRange>>, message: String) -> Unit,
) {
    // The remembered values are taken once, when the dialog enters composition. Later changes to
    // currentSlots do not reset the edits in progress.
    val tokens = LocalMascotTokens.current
    val days = remember { mutableStateOf(presetDayRanges(preset, currentSlots)) }
    // Starts on the smallest day that has ranges, or 0 when the preset has none.
    val selectedDay = remember { mutableIntStateOf(days.value.keys.minOrNull() ?: 0) }
    val errorRes = remember { mutableStateOf<Int?>(null) }
    val copyMode = remember { mutableStateOf(false) }
    val copyTargets = remember { mutableStateOf(emptySet<Int>()) }
    val editingTarget = remember { mutableStateOf<PresetTimeTarget?>(null) }
    // The message starts from the first non-blank slot message, or the preset default. It is
    // trimmed when saved.
    var message by remember { mutableStateOf(currentSlots.firstOrNull { it.message.isNotBlank() }?.message ?: defaultMessage) }
    // A local errorRes wins over the caller's error. Confirm is always enabled except while
    // saving, and it hands the day map and trimmed message to onSave.
    SecurityDialog(
        stringResource(preset.titleRes), stringResource(R.string.action_save), disabled,
        (errorRes.value ?: error)?.let { stringResource(it) }, true, onDismiss, { onSave(days.value, message.trim()) },
    ) {
        // Days with ranges show as selected chips. A tap here only picks the day to edit; it does
        // not switch the day on or off.
        DayChips(days.value.keys) { selectedDay.intValue = it }
        Surface(shape = RoundedCornerShape(16.dp), color = tokens.surfaceElevated.toComposeColor()) {
            // A new content object is built with the selected day's current ranges on each
            // recomposition, then invoked at once.
            EditSchedulePresetDayContent(
                days.value[selectedDay.intValue].orEmpty(), days, selectedDay, disabled, preset, tokens,
                errorRes, copyMode, copyTargets, editingTarget,
            )()
        }
        OutlinedTextField(message, { message = it.take(500) }, label = { Text(stringResource(R.string.security_schedule_default_message)) })
    }
    editingTarget.value?.let { target ->
        val ranges = days.value[target.day].orEmpty()
        // When the target range no longer exists, for example after it was removed, no picker is
        // shown.
        val range = ranges.getOrNull(target.rangeIndex) ?: return@let
        // Only the end field may pick 24:00. The picker starts at the field's parsed time, or 0
        // when it does not parse. Confirming replaces that single range through updateDay and
        // closes the picker.
        TimePickerSheet(
            title = stringResource(if (target.start) R.string.security_schedule_start else R.string.security_schedule_end),
            initialMinutes = parseTimeMinutes(if (target.start) range.start else range.end) ?: 0,
            allowTwentyFour = !target.start,
            onDismiss = { editingTarget.value = null },
            onConfirm = { minutes ->
                val value = formatTimeMinutes(minutes)
                val edited = if (target.start) range.copy(start = value) else range.copy(end = value)
                updateDay(days, errorRes, target.day, ranges.mapIndexed { i, r -> if (i == target.rangeIndex) edited else r })
                editingTarget.value = null
            },
        )
    }
}
