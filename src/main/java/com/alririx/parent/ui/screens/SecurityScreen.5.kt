package com.alririx.parent.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.alririx.parent.R

// This file is an excerpt: it shows only part of the top-level declarations of the
// security screen. The part shown holds the small state helpers and the callbacks
// used by the schedule editor, such as preset toggling, slot editing, saving and
// applying a preset.

private fun readEditingPreset(editingPreset: State<SchedulePreset?>): SchedulePreset? = editingPreset.value

private fun writeEditingPreset(editingPreset: MutableState<SchedulePreset?>, preset: SchedulePreset?) {
    editingPreset.value = preset
}

private fun readLocalError(localError: State<Int?>): Int? = localError.value

private fun writeLocalError(localError: MutableState<Int?>, error: Int?) {
    localError.value = error
}

private fun onPresetToggled(
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    preset: SchedulePreset,
    defaultMessage: String,
    onDraftChange: (com.alririx.parent.shared.model.DeviceSchedule) -> Unit,
    localError: MutableState<Int?>,
    next: Boolean,
) {
    // Turning a preset on also enables a disabled schedule; turning one off never disables it.
    val base = if (next && !schedule.enabled) schedule.copy(enabled = true) else schedule
    val updated = togglePreset(base, preset, next, defaultMessage)
    when {
        // Past 60 slots the draft is left unchanged; the limit is checked before overlap, so that
        // error wins.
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

private fun onPresetSelected(preset: SchedulePreset, editingPreset: MutableState<SchedulePreset?>) {
    writeEditingPreset(editingPreset, preset)
}

private fun onSlotEnabledChanged(
    onDraftChange: (com.alririx.parent.shared.model.DeviceSchedule) -> Unit,
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    slot: com.alririx.parent.shared.model.DeviceScheduleSlot,
    next: Boolean,
) {
    // Slots are matched by equality, so every slot equal to this one changes too.
    val updatedSlots = schedule.slots.map { if (it == slot) it.copy(enabled = next) else it }
    onDraftChange(schedule.copy(slots = updatedSlots))
}

private fun onSlotRemoved(
    onDraftChange: (com.alririx.parent.shared.model.DeviceSchedule) -> Unit,
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    slot: com.alririx.parent.shared.model.DeviceScheduleSlot,
) {
    // Every slot equal to this one is removed, not only the first.
    val remaining = schedule.slots.filterNot { it == slot }
    onDraftChange(schedule.copy(slots = remaining))
}

private fun onSaveClicked(
    schedule: com.alririx.parent.shared.model.DeviceSchedule,
    onSave: () -> Unit,
    localError: MutableState<Int?>,
) {
    // Saving is blocked while enabled slots overlap.
    if (hasActiveScheduleOverlap(schedule.slots)) {
        writeLocalError(localError, R.string.security_schedule_overlap)
    } else {
        writeLocalError(localError, null)
        onSave()
    }
}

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
    val existing = slotsForPreset(schedule, preset)
    val existingDays = presetDayRanges(preset, existing)
    // A preset's message is its first non-blank slot message, else the default, so a preset whose
    // slots all have blank messages compares equal to the default.
    val existingMessage = existing.firstOrNull { it.message.isNotBlank() }?.message ?: presetDefaultMessage
    val existingEnabled = existing.any { it.enabled }
    // An edit that matches the stored preset (same enabled flag, message and day ranges) only
    // closes the editor, leaving the draft and any shown error untouched.
    val changed = enabled != existingEnabled || message != existingMessage || days != existingDays

    when {
        changed.not() -> writeEditingPreset(editingPreset, null)
        else -> {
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
                    // The editor closes only once the draft is updated; on either error it stays
                    // open with the edit intact.
                    writeEditingPreset(editingPreset, null)
                }
            }
        }
    }
}
