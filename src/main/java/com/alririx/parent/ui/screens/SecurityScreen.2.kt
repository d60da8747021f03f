package com.alririx.parent.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alririx.parent.data.DemoChild
import com.alririx.parent.data.DemoDevice
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.shared.model.DeviceSecurity
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel

@Composable
fun SecurityScreen(
    viewModel: ParentViewModel,
    child: DemoChild,
    device: DemoDevice,
    focus: SecurityFocus,
    onBack: () -> Unit,
    tokens: ThemeTokens,
    modifier: Modifier = Modifier,
) {
    val children by viewModel.children.collectAsState()
    val state by viewModel.securityState.collectAsState()
    var showSetPin by remember { mutableStateOf(false) }
    var showRevealPin by remember { mutableStateOf(false) }
    var showClearPin by remember { mutableStateOf(false) }
    var showPinMode by remember { mutableStateOf(false) }
    var showAddSlot by remember { mutableStateOf(false) }
    var showLeaveConfirm by remember { mutableStateOf(false) }

    // Unsaved schedule edits ask for confirmation before leaving.
    val handleBack: () -> Unit = remember {
        {
            // The read goes through the collected state delegate when back is pressed, so this
            // remembered lambda still sees the current dirty flag.
            if (state.scheduleDirty) {
                showLeaveConfirm = true
            } else {
                onBack()
            }
        }
    }
    BackHandler(onBack = handleBack)

    val security: DeviceSecurity? = state.security
    val schedule: DeviceSchedule? = state.schedule
    // Prefer the device from the latest children list so the lock status stays fresh. Fall back to
    // the passed-in device when the child or device is not in that list.
    val currentDevice = children.firstOrNull { it.id == child.id }
        ?.devices
        ?.firstOrNull { it.id == device.id }
        ?: device
    val locked = currentDevice.locked
    // A missing security record or a null flag both count as not device owner.
    val deviceOwner = security?.deviceOwner == true

    Column(modifier = modifier) {
        LazyColumn(modifier = Modifier.weight(1f)) {
            // The spinner and the error show only before any security data exists. A failed
            // refresh over loaded data keeps the cards on screen.
            if (state.loading && security == null) {
                item(key = "loading") { LoadingBody(tokens) }
            }
            if (state.refreshError && security == null) {
                item(key = "error") {
                    ErrorBody(tokens = tokens, onRetry = { viewModel.loadSecurity(child.id, device.id) })
                }
            }
            if (focus == SecurityFocus.ALL) {
                item(key = "status_header") { SectionHeader(title = "Status") }
                item(key = "status") {
                    SecurityStatusCard(child = child, locked = locked, state = state)
                }
                item(key = "pin_header") { SectionHeader(title = "PIN") }
                item(key = "pin") {
                    PinCard(
                        tokens = tokens,
                        security = security,
                        deviceOwner = deviceOwner,
                        busy = state.loading,
                        onSetPin = { showSetPin = true },
                        onRevealPin = { showRevealPin = true },
                        onClearPin = { showClearPin = true },
                        onChangeMode = { showPinMode = true },
                    )
                }
                // A null check does not smart-cast through the state delegate, so orEmpty()
                // supplies the non-null value.
                if (state.revealedPin != null) {
                    item(key = "revealed_pin") {
                        RevealedPinCard(
                            tokens = tokens,
                            pin = state.revealedPin.orEmpty(),
                            onHide = { viewModel.hideRevealedPin() },
                        )
                    }
                }
            }
            // Focus is a single value, so this screen shows either the schedule or the status, PIN
            // and command sections, never both.
            if (focus == SecurityFocus.SCHEDULE) {
                item(key = "schedule") {
                    ScheduleCard(
                        schedule = schedule,
                        state = state,
                        onToggle = { enabled -> viewModel.setScheduleEnabled(child.id, device.id, enabled) },
                        onAddSlot = { showAddSlot = true },
                    )
                }
            }
            if (focus == SecurityFocus.ALL) {
                item(key = "commands_header") { SectionHeader(title = "Commands") }
                val commands = state.commands
                if (commands.isEmpty()) {
                    item(key = "commands_empty") { EmptyCommands(tokens) }
                } else {
                    // Command ids must be unique within the list, because LazyColumn rejects
                    // duplicate keys. The spacer sits inside the item so it moves with its row.
                    items(commands, key = { it.id }) { command ->
                        Spacer(modifier = Modifier.height(8.dp))
                        CommandStatusRow(item = command)
                    }
                }
            }
        }
        // The save bar sits outside the list, so it stays pinned below it. The list's weight(1f)
        // leaves room for it.
        if (focus == SecurityFocus.SCHEDULE) {
            SaveScheduleBar(
                tokens = tokens,
                dirty = state.scheduleDirty,
                onSave = { viewModel.saveSchedule(child.id, device.id) },
            )
        }
    }

    if (showSetPin) {
        SetPinDialog(
            onDismiss = { showSetPin = false },
            onConfirm = { pin, password, mode ->
                viewModel.setDevicePin(child.id, device.id, pin, password, mode)
            },
        )
    }
    if (showRevealPin) {
        PasswordDialog(
            onDismiss = { showRevealPin = false },
            onConfirm = { password -> viewModel.revealDevicePin(child.id, device.id, password) },
        )
    }
    if (showClearPin) {
        PasswordDialog(
            onDismiss = { showClearPin = false },
            onConfirm = { password -> viewModel.clearDevicePin(child.id, device.id, password) },
        )
    }
    if (showPinMode) {
        PinModeDialog(
            current = security?.pinMode,
            onDismiss = { showPinMode = false },
            onConfirm = { mode, password ->
                viewModel.setDevicePinMode(child.id, device.id, mode, password)
            },
        )
    }
    if (showAddSlot) {
        AddSlotDialog(
            onDismiss = { showAddSlot = false },
            onAdd = { slot ->
                viewModel.addScheduleSlot(slot)
                showAddSlot = false
            },
        )
    }
    if (showLeaveConfirm) {
        LeaveScheduleDialog(
            onStay = { showLeaveConfirm = false },
            onLeave = {
                showLeaveConfirm = false
                viewModel.discardScheduleChanges()
                onBack()
            },
        )
    }
}
