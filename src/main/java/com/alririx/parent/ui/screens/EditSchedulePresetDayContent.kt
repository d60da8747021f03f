package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Renders the editor for one day of a preset. The caller owns every state holder passed in, and
 * this class changes day contents only through updateDay.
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
                    // With no ranges, the summary shows the empty-day text instead of a blank
                    // line.
                    Text(
                        text = if (selectedRanges.isEmpty()) stringResource(R.string.security_schedule_preset_day_empty)
                        else selectedRanges.joinToString(" · ") { "${it.start} – ${it.end}" },
                        color = tokens.textSecondary.toComposeColor(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The switch is on exactly when the day has ranges. Turning it on replaces the day
                // with the preset's defaults, and turning it off clears it. Either way, copy mode
                // is left and its targets are emptied.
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
            selectedRanges.forEachIndexed { index, range ->
                Spacer(
                    modifier = Modifier.height(8.dp)
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Edits are addressed by day and list position. The flag is true for the start
                    // field and false for the end field. Removing a range shifts the index of
                    // every range after it.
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
                    // Removal builds a new list without this index from the ranges shown, rather
                    // than changing the list in place.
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
                // Nothing is shown unless both times parse. Equal start and end show no hint.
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
            // Adds a one-hour range. If the last range ends at 22:30, the new one is 22:30–23:30.
            // If it ends at 23:30, the end is capped at 24:00, giving 23:30–24:00.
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
