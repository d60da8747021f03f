package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.ui.SecurityUiState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.SectionHeader
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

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
    val colors = LocalMascotTokens.current
    // Returns before any remember call, so a null schedule shows only the loading card and the
    // editor's local state starts fresh once a schedule arrives.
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

    // Holds the preset whose edit dialog is open; null keeps the dialog closed.
    val editingPreset = remember { mutableStateOf<SchedulePreset?>(null) }
    // Holds a string resource id rather than text, so the message is resolved in the current
    // locale when shown.
    val localError = remember { mutableStateOf<Int?>(null) }
    val custom = customSlots(schedule)

    Column {
        ScheduleHero(schedule = schedule)

        Spacer(Modifier.height(12.dp))

        // The master switch off while some slots are still enabled means those slots are kept but
        // suspended, so a banner explains why nothing locks.
        if (!schedule.enabled && schedule.slots.any { it.enabled }) {
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = soft(colors.warning.toComposeColor(), 0.12f).compositeOver(colors.background.toComposeColor()),
                border = BorderStroke(1.dp, soft(colors.warning.toComposeColor(), 0.28f)),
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

        // The gate icon turns grey whenever the master switch is off, whatever the slots say.
        val gateAccent = if (schedule.enabled) colors.primary.toComposeColor() else colors.textSecondary.toComposeColor()
        MascotCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .background(soft(gateAccent, 0.14f), RoundedCornerShape(16.dp)),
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
            ScheduleMessageField(
                label = stringResource(R.string.security_schedule_default_message),
                value = schedule.defaultMessage,
                enabled = !state.scheduleSaving,
                onChange = { onDraftChange(schedule.copy(defaultMessage = it.take(500))) },
            )
            Spacer(Modifier.height(8.dp))
            ScheduleMessageField(
                label = stringResource(R.string.security_schedule_manual_message),
                value = schedule.manualLockMessage,
                enabled = !state.scheduleSaving,
                onChange = { onDraftChange(schedule.copy(manualLockMessage = it.take(500))) },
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

        // groupBy keeps the first-seen order of categories and the list order of presets inside
        // each one.
        schedulePresets.groupBy { it.category }.forEach { (cat, presets) ->
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(cat.titleRes),
                color = colors.primary.toComposeColor(),
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(Modifier.height(6.dp))
            presets.forEach { preset ->
                val slots = slotsForPreset(schedule, preset)
                // A preset counts as on when any one of its slots is enabled.
                val enabled = slots.any { it.enabled }
                val days = presetDayRanges(preset, slots)
                // Resolved here because stringResource only works during composition, not inside
                // the toggle callback.
                val defaultMessage = stringResource(preset.messageRes)
                // gated marks a preset that is on but suspended by the master switch.
                PresetCard(
                    preset = preset,
                    enabled = enabled,
                    gated = enabled && !schedule.enabled,
                    dayRanges = days,
                    disabled = state.scheduleSaving,
                    onToggle = { wanted ->
                        applyPreset(
                            schedule = schedule,
                            preset = preset,
                            defaultMessage = defaultMessage,
                            enable = wanted,
                            onDraftChange = onDraftChange,
                            onError = { localError.value = it },
                        )
                    },
                    onCustomize = { editingPreset.value = preset },
                )
                Spacer(Modifier.height(8.dp))
            }
        }

        // Holds errors from preset toggles, the edit dialog and the local save checks.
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
        if (custom.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            // The toggle only touches a slot with a non-null id equal to this one; slots without
            // an id are never matched.
            custom.forEach { slot ->
                CustomScheduleSlotRow(
                    slot = slot,
                    disabled = state.scheduleSaving,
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
        // Slots are capped at 60, counting preset and custom slots together; the hint below
        // appears at the same threshold.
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
        Button(
            onClick = {
                when {
                    // Runs before the completeness check, so an enabled slot with both bounds
                    // empty ("" == "") reports equal bounds, not invalid. Disabled slots are never
                    // checked here.
                    schedule.slots.any { it.enabled && it.lockFrom == it.lockTo } -> {
                        localError.value = R.string.family_device_schedule_equal_bounds
                    }
                    // Any enabled slot without days or without a start or end time blocks the
                    // save.
                    schedule.slots.any { it.enabled && (it.days.isEmpty() || it.lockFrom.isEmpty() || it.lockTo.isEmpty()) } -> {
                        localError.value = R.string.family_device_schedule_invalid
                    }
                    else -> {
                        // Clears any earlier local error before handing the draft to onSave.
                        localError.value = null
                        onSave()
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
        when {
            // A save error takes precedence over the saved confirmation when both are set.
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

    // The dialog sits outside the Column and is shown whenever a preset is being edited.
    editingPreset.value?.let { preset ->
        val defaultMessage = stringResource(preset.messageRes)
        // The preset's current slots are passed in so the dialog starts from what is already
        // applied.
        val current = slotsForPreset(schedule, preset)
        // Saving always enables the preset with the chosen days and times, then closes the dialog;
        // any error from applyPreset is shown through localError.
        EditSchedulePresetDialog(
            preset = preset,
            currentSlots = current,
            defaultMessage = defaultMessage,
            disabled = state.scheduleSaving,
            onDismiss = { editingPreset.value = null },
            onSave = { days, lockFrom, lockTo ->
                applyPreset(
                    schedule = schedule,
                    preset = preset,
                    defaultMessage = defaultMessage,
                    enable = true,
                    onDraftChange = onDraftChange,
                    onError = { localError.value = it },
                    customDays = days,
                    customFrom = lockFrom,
                    customTo = lockTo,
                )
                editingPreset.value = null
            },
        )
    }
}
