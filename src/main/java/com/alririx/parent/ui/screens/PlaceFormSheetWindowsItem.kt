/*
 * Renders the schedule editor for one selected day of a place form: it lists that day's time
 * windows, rewrites the shared window list on each edit or removal, and offers buttons to add a
 * window or ask to apply the day to every day. All state lives in MutableState holders passed in
 * by the caller, so changes made here are seen wherever else those holders are read. Every change
 * also clears the form error and the schedule issue, so a stale validation message goes away once
 * the user edits. Windows are told apart by key, not by position.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.theme.toComposeColor

internal class PlaceFormSheetWindowsItem(
    private val windows: MutableState<List<PlaceWindowDraft>>,
    private val selectedDay: MutableState<Int>,
    private val tokens: ThemeTokens,
    private val error: MutableState<PlaceFormError?>,
    private val scheduleIssue: MutableState<PlaceScheduleIssue?>,
    private val nextWindowKey: MutableState<Long>,
    private val applyAllConfirm: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading the state here makes this item recompose whenever the selected day changes.
        val selected = selectedDay.value
        // Sorting by key gives an order that stays put while times are edited, because edits copy
        // a window and keep its key.
        val dayWindows = windows.value
            .filter { it.dayOfWeek == selected }
            .sortedBy { it.key }
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (dayWindows.isEmpty()) {
                Text(
                    text = stringResource(R.string.places_form_schedule_no_windows),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // index counts only this day's windows. Every editor shows the error when the form
                // error is SCHEDULE, since that error is not tied to one window.
                dayWindows.forEachIndexed { index, window ->
                    PlaceWindowEditor(
                        window = window,
                        index = index,
                        hasError = error.value == PlaceFormError.SCHEDULE,
                        onStartChange = { value ->
                            windows.value = windows.value.map {
                                // Matching by key is required because the full list mixes all
                                // days, so this day's index would point at the wrong entry.
                                // Mapping to a new list makes the state see a new value and
                                // recompose.
                                if (it.key == window.key) it.copy(start = value) else it
                            }
                            error.value = null
                            scheduleIssue.value = null
                        },
                        onEndChange = { value ->
                            windows.value = windows.value.map {
                                if (it.key == window.key) it.copy(end = value) else it
                            }
                            error.value = null
                            scheduleIssue.value = null
                        },
                        onArrivalChange = { value ->
                            windows.value = windows.value.map {
                                if (it.key == window.key) it.copy(arrival = value) else it
                            }
                            error.value = null
                            scheduleIssue.value = null
                        },
                        onRemoveClick = {
                            windows.value = windows.value.filter { it.key != window.key }
                            error.value = null
                            scheduleIssue.value = null
                        },
                    )
                }
            }
            // The returned pair's first and second are used below as start and end minutes for a
            // new window, and a null result disables adding.
            val freeWindow = nextFreeWindow(dayWindows)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A day holds at most 20 windows, and a new one needs a free slot.
                TextButton(
                    onClick = {
                        if (dayWindows.size < 20 && freeWindow != null) {
                            // Appending builds a new list and assigns it to the state. The new
                            // window takes the current key, and its arrival starts empty.
                            windows.value += PlaceWindowDraft(
                                key = nextWindowKey.value,
                                dayOfWeek = selectedDay.value,
                                start = formatMinutes(freeWindow.first),
                                end = formatMinutes(freeWindow.second),
                                arrival = "",
                            )
                            // Bumping the counter after each add means the next window added here
                            // gets a different key, so key matching stays one-to-one.
                            nextWindowKey.value += 1
                            error.value = null
                            scheduleIssue.value = null
                        }
                    },
                    enabled = dayWindows.size < 20 && freeWindow != null,
                ) {
                    AddWindowLabel(tokens = tokens)
                }
                Spacer(modifier = Modifier.weight(1f))
                // The click only raises the confirm flag; no windows are copied here. The button
                // is disabled when the day has no windows, since there would be nothing to apply.
                TextButton(
                    onClick = { applyAllConfirm.value = true },
                    enabled = dayWindows.isNotEmpty(),
                ) {
                    ApplyAllLabel(dayWindows = dayWindows, tokens = tokens)
                }
            }
        }
    }
}
