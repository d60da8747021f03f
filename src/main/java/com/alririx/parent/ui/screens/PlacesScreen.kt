/*
 * Shows a child's places from viewModel.places and lets the parent create, edit and delete them,
 * with one full-screen form drawn over the list. PlacesScreen holds only the screen's own flags
 * (editing, creating, confirmDelete) and sends loads, saves and deletes to the view model.
 * PlaceFormSheet keeps every form field in remembered MutableState objects and hands those same
 * objects to the name, windows and actions items, so a change in one item is seen by all the
 * others. On save, the windows are checked by validatePlaceWindows and converted with
 * placeTimeMinutes. When the view model reports formSaved, the screen closes the form.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PhonelinkErase
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.shared.model.DeviceLocation
import com.alririx.parent.shared.model.Geofence
import com.alririx.parent.shared.model.GeofenceDraft
import com.alririx.parent.shared.model.GeofenceState
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.EmptyState
import com.alririx.parent.ui.components.MascotCard
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SoftAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.toComposeColor
import java.util.Locale

/** The child's places (geofences): listed, created and edited with their time windows, deleted. */
@Composable
fun PlacesScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onOpenPairingWizard: (String) -> Unit,
) {
    // Each new value from the places flow recomposes the whole screen, so loading, error and list
    // views switch without any local copy.
    val state by viewModel.places.collectAsState()
    val tokens = LocalMascotTokens.current
    // null: no place edited (a new place sets creating instead); otherwise the place edited.
    var editing by remember { mutableStateOf<Geofence?>(null) }
    var creating by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf<String?>(null) }
    // Keyed on childId, so the load runs once on entry and again only when a different child is
    // shown, not on every recomposition.
    LaunchedEffect(childId) { viewModel.loadPlaces(childId) }
    // The effect reruns only when formSaved changes value. A second successful save can close the
    // sheet again only after the flag has gone back to false.
    LaunchedEffect(state.formSaved) {
        if (state.formSaved) {
            editing = null
            creating = false
            viewModel.clearPlaceForm()
        }
    }
    // State still holding another child's data (from an earlier load) is treated as absent, so the
    // spinner shows instead of the wrong child's places until loadPlaces for this childId lands.
    val current = state.takeIf { it.childId == childId }
    Box(Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        Column(Modifier.fillMaxSize()) {
            MascotTopBar(
                title = stringResource(R.string.places_title),
                onBack = onBack,
                subtitle = current?.childName?.takeIf { it.isNotBlank() }?.let { stringResource(R.string.places_subtitle, it) },
                actions = {
                    if (current?.deviceId != null) {
                        // The top-bar add button only appears once a device id is known. The add
                        // button in the list below has no such check.
                        IconButton(onClick = { creating = true }) {
                            androidx.compose.material3.Icon(Icons.Filled.Add, stringResource(R.string.places_add))
                        }
                    }
                },
            )
            when {
                // The branch order sets priority: the spinner shows only while loading with
                // nothing cached and a device known; noDevice wins over error; an error with
                // places still cached falls through to the list, where actionError may show
                // instead.
                current == null || (current.loading && current.places.isEmpty() && !current.noDevice) ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = tokens.primary.toComposeColor()) }
                current.noDevice -> Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyState(Icons.Filled.PhonelinkErase, stringResource(R.string.places_no_device_title), stringResource(R.string.places_no_device_body))
                    PrimaryAction(stringResource(R.string.map_pair_device), { onOpenPairingWizard(childId) })
                }
                current.error && current.places.isEmpty() -> Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyState(Icons.Filled.Place, stringResource(R.string.places_error_title), stringResource(R.string.places_error_body))
                    PrimaryAction(stringResource(R.string.places_retry), { viewModel.loadPlaces(childId) })
                }
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The summary line is skipped when the state carries no summary; the counts
                    // come from it, not from places.size.
                    current.summary?.let { summary ->
                        Text(
                            stringResource(R.string.places_summary_title, summary.activePlaces, summary.totalPlaces),
                            color = tokens.textSecondary.toComposeColor(),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    current.insidePlace?.let {
                        Text(stringResource(R.string.places_summary_inside, current.childName, it.name), color = tokens.success.toComposeColor())
                    }
                    if (current.actionError) Text(stringResource(R.string.places_action_error), color = tokens.danger.toComposeColor())
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        PrimaryAction(stringResource(R.string.places_add), { creating = true }, icon = Icons.Filled.Add)
                        Spacer(Modifier.weight(1f))
                        // Flips the flag in the view model; the list shown afterwards is whatever
                        // places it then emits.
                        TextButton(onClick = { viewModel.setIncludeDeleted(!current.includeDeleted) }) {
                            Text(stringResource(if (current.includeDeleted) R.string.places_hide_deleted else R.string.places_show_deleted))
                        }
                    }
                    if (current.places.isEmpty()) {
                        EmptyState(Icons.Filled.Place, stringResource(R.string.places_empty_title), stringResource(R.string.places_empty_body))
                    }
                    // Delete is two-step. The first tap stores the place id in confirmDelete, and
                    // since it holds a single id, only one card can show the confirm row at a
                    // time. Confirming clears it before calling deletePlace.
                    current.places.forEach { place ->
                        PlaceCard(
                            place = place,
                            busy = current.busyPlaceId == place.id,
                            confirmingDelete = confirmDelete == place.id,
                            onEdit = { editing = place },
                            onDelete = { confirmDelete = place.id },
                            onConfirmDelete = {
                                confirmDelete = null
                                viewModel.deletePlace(childId, place.id)
                            },
                            onCancelDelete = { confirmDelete = null },
                        )
                    }
                }
            }
        }
        // Drawn after the Column inside the same Box, so the sheet covers the list. Closing it
        // removes the form from composition, which drops all of its remembered field state.
        if (creating || editing != null) {
            Surface(Modifier.fillMaxSize(), color = tokens.sheetSurface.toComposeColor()) {
                // editing?.id is null when creating, so savePlace gets no id for a new place and
                // the edited place's id otherwise.
                PlaceFormSheet(
                    place = editing,
                    lastLocation = current?.lastLocation,
                    saving = current?.formSaving == true,
                    failed = current?.formError == true,
                    onSave = { draft -> viewModel.savePlace(childId, editing?.id, draft) },
                    onDismiss = {
                        editing = null
                        creating = false
                        viewModel.clearPlaceForm()
                    },
                )
            }
        }
    }
}

@Composable
private fun PlaceCard(
    place: Geofence,
    busy: Boolean,
    confirmingDelete: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onConfirmDelete: () -> Unit,
    onCancelDelete: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    MascotCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(place.name, Modifier.weight(1f), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Tag priority: deleted, then inactive, then the inside/outside state. Any other state
            // shows no tag, e.g. an active place whose state is neither INSIDE nor OUTSIDE.
            val tag = when {
                place.isDeleted -> R.string.places_deleted_tag
                !place.isActive -> R.string.places_inactive_tag
                place.stateValue == GeofenceState.INSIDE -> R.string.places_state_inside
                place.stateValue == GeofenceState.OUTSIDE -> R.string.places_state_outside
                else -> null
            }
            tag?.let { Text(stringResource(it), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium) }
        }
        place.radiusM?.let { Text(stringResource(R.string.places_radius_value, it), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall) }
        // Index 0 is Monday and 6 is Sunday, matching dayShort and the dayOfWeek values used
        // across the form.
        val days = (0..6).map { dayShort(it) }
        Text(
            if (place.schedules.isEmpty()) stringResource(R.string.places_schedule_none)
            else place.schedules.sortedWith(compareBy({ it.dayOfWeek }, { it.start })).joinToString(" · ") {
                "${days[it.dayOfWeek.coerceIn(0, 6)]} ${it.start}–${it.end}"
            },
            color = tokens.textSecondary.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
        // Deleted places get neither edit nor remove actions.
        if (!place.isDeleted) {
            if (confirmingDelete) {
                Text(stringResource(R.string.places_delete_title, place.name), color = tokens.danger.toComposeColor(), fontWeight = FontWeight.Bold)
                Row {
                    TextButton(onClick = onCancelDelete) { Text(stringResource(R.string.places_delete_cancel)) }
                    TextButton(onClick = onConfirmDelete) { Text(stringResource(R.string.places_delete_confirm)) }
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // While the view model marks this place as busy, both actions are disabled so
                    // no second operation starts on it.
                    SoftAction(stringResource(R.string.action_change), onEdit, enabled = !busy)
                    SoftAction(stringResource(R.string.action_remove), onDelete, enabled = !busy)
                }
            }
        }
    }
}

@Composable
private fun dayShort(day: Int): String = stringResource(
    when (day) {
        // Any value other than 0–5, including negative ones, falls to Sunday.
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
 * The place form: name, centre, radius, notifications and the time windows of each day. Save
 * checks the fields (PlaceFormSheetActionsItem) and hands a GeofenceDraft to [onSave].
 */
@Composable
fun PlaceFormSheet(
    place: Geofence?,
    lastLocation: DeviceLocation?,
    saving: Boolean,
    failed: Boolean,
    onSave: (GeofenceDraft) -> Unit,
    onDismiss: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    // These remember calls have no keys, so the values are read from place and lastLocation once
    // when the sheet enters composition and do not follow later changes while it stays open.
    val name = remember { mutableStateOf(place?.name.orEmpty()) }
    // Editing keeps the place's own centre. A new place starts at the device's last location, or
    // empty text if none is known.
    val latitude = remember { mutableStateOf((place?.latitude ?: lastLocation?.latitude)?.toString().orEmpty()) }
    val longitude = remember { mutableStateOf((place?.longitude ?: lastLocation?.longitude)?.toString().orEmpty()) }
    // A new place starts at a 150 m radius, which lies inside the 50–5000 range that save accepts.
    val radius = remember { mutableStateOf((place?.radiusM ?: 150).toString()) }
    val windows = remember {
        // Keys are the list indices 0..n-1. Existing windows are converted to drafts, and a
        // missing arrival becomes empty text.
        mutableStateOf(place?.schedules.orEmpty().mapIndexed { index, s ->
            PlaceWindowDraft(index.toLong(), s.dayOfWeek, s.start, s.end, s.arrivalExpectedAt.orEmpty(), s.enabled)
        })
    }
    // Starts at the count of loaded windows, so keys handed out later never collide with the
    // index-based keys above.
    val nextWindowKey = remember { mutableStateOf(windows.value.size.toLong()) }
    // Day 0 (Monday) is selected first, whatever days the windows use.
    val selectedDay = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf<PlaceFormError?>(null) }
    val scheduleIssue = remember { mutableStateOf<PlaceScheduleIssue?>(null) }
    // True while the apply-to-all-days confirmation card is shown below the windows item.
    val applyAllConfirm = remember { mutableStateOf(false) }
    // New places notify on both entry and exit and start active; edited places keep their stored
    // flags.
    val notifyEnter = remember { mutableStateOf(place?.notifyOnEnter ?: true) }
    val notifyExit = remember { mutableStateOf(place?.notifyOnExit ?: true) }
    val isActive = remember { mutableStateOf(place?.isActive ?: true) }
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(
                stringResource(if (place == null) R.string.places_form_new_title else R.string.places_form_edit_title),
                Modifier.padding(top = 16.dp),
                color = tokens.textPrimary.toComposeColor(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        }
        // The name item writes into the same name and error states that save reads.
        item { with(PlaceFormSheetNameItem(name, error)) { Content() } }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A COORDINATES error flags both fields together, since save does not say which of
                // the two failed.
                FormField(latitude, R.string.places_form_latitude, error, error.value == PlaceFormError.COORDINATES, Modifier.weight(1f))
                FormField(longitude, R.string.places_form_longitude, error, error.value == PlaceFormError.COORDINATES, Modifier.weight(1f))
            }
            if (lastLocation != null) {
                // Copies the last device location into both fields and clears any flagged error,
                // as typing would.
                TextButton(onClick = {
                    latitude.value = lastLocation.latitude.toString()
                    longitude.value = lastLocation.longitude.toString()
                    error.value = null
                }) { Text(stringResource(R.string.places_form_use_location)) }
            }
        }
        item { FormField(radius, R.string.places_form_radius, error, error.value == PlaceFormError.RADIUS, Modifier.fillMaxWidth()) }
        item {
            FormSwitch(R.string.places_form_notify_enter, notifyEnter)
            FormSwitch(R.string.places_form_notify_exit, notifyExit)
            FormSwitch(R.string.places_form_active, isActive)
        }
        item {
            Text(stringResource(R.string.places_form_schedule), color = tokens.textPrimary.toComposeColor(), fontWeight = FontWeight.Bold)
            // Each chip shows the day's window count when it has any, e.g. "Mon · 2" for two
            // Monday windows.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (0..6).forEach { day ->
                    val count = windows.value.count { it.dayOfWeek == day }
                    FilterChip(
                        selected = selectedDay.value == day,
                        onClick = { selectedDay.value = day },
                        label = { Text(dayShort(day) + if (count > 0) " · $count" else "") },
                    )
                }
            }
        }
        // Receives the same windows, day, error, key and confirmation states, so its edits appear
        // in the chip counts above and in what save reads.
        item { PlaceFormSheetWindowsItem(windows, selectedDay, tokens, error, scheduleIssue, nextWindowKey, applyAllConfirm)(this) }
        if (applyAllConfirm.value) {
            item {
                MascotCard {
                    Text(stringResource(R.string.places_form_schedule_apply_all_confirm_title), color = tokens.textPrimary.toComposeColor(), fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.places_form_schedule_apply_all_confirm_body), color = tokens.textSecondary.toComposeColor())
                    Row {
                        TextButton(onClick = { applyAllConfirm.value = false }) { Text(stringResource(R.string.places_form_cancel)) }
                        // Replaces the whole schedule with seven copies of the selected day's
                        // windows, each copy with a fresh key, the selected day included. Two
                        // Monday windows give 14 windows and advance nextWindowKey by 14. An empty
                        // selected day clears every day. Nine windows a day would give 63, which
                        // save then rejects as MaxTotal.
                        TextButton(onClick = {
                            val day = windows.value.filter { it.dayOfWeek == selectedDay.value }
                            windows.value = (0..6).flatMap { target ->
                                day.map { it.copy(key = nextWindowKey.value++, dayOfWeek = target) }
                            }
                            applyAllConfirm.value = false
                            error.value = null
                            scheduleIssue.value = null
                        }) { Text(stringResource(R.string.places_form_schedule_apply_all_days)) }
                    }
                }
            }
        }
        item {
            // A field error takes priority over the failed flag. The save-failure message shows
            // only while no field is flagged.
            val message = when (error.value) {
                PlaceFormError.NAME -> R.string.places_form_name_error
                PlaceFormError.COORDINATES -> R.string.places_form_coordinates_error
                PlaceFormError.RADIUS -> R.string.places_form_radius_error
                // MaxTotal and MaxPerDay are compared as single objects, while InvalidArrival and
                // Overlap are matched by type because they carry a day. InvalidWindow, or a
                // missing issue, falls to the generic window message.
                PlaceFormError.SCHEDULE -> when (scheduleIssue.value) {
                    PlaceScheduleIssue.MaxTotal -> R.string.places_form_schedule_max_total
                    PlaceScheduleIssue.MaxPerDay -> R.string.places_form_schedule_max_day
                    is PlaceScheduleIssue.InvalidArrival -> R.string.places_form_arrival_error
                    is PlaceScheduleIssue.Overlap -> R.string.places_form_schedule_overlap_error
                    else -> R.string.places_form_schedule_window_error
                }
                // failed is the view model's report that the last save did not succeed; it does
                // not come from the form checks.
                null -> if (failed) R.string.places_form_error else null
            }
            message?.let { Text(stringResource(it), color = tokens.danger.toComposeColor(), style = MaterialTheme.typography.bodyMedium) }
        }
        item {
            // The actions item gets the same state objects, so save reads the current text of
            // every field and writes error and scheduleIssue back here.
            with(
                PlaceFormSheetActionsItem(
                    onDismiss, saving, name, latitude, longitude, radius, windows, error, scheduleIssue, onSave,
                    notifyEnter, notifyExit, isActive, tokens,
                ),
            ) { Content() }
        }
    }
}

@Composable
private fun FormField(value: MutableState<String>, label: Int, error: MutableState<PlaceFormError?>, isError: Boolean, modifier: Modifier) {
    // Like the name field, any edit clears the whole form error, so every flagged field drops its
    // error state until the next save.
    OutlinedTextField(
        value = value.value,
        onValueChange = {
            value.value = it
            error.value = null
        },
        modifier = modifier,
        label = { Text(stringResource(label)) },
        isError = isError,
        singleLine = true,
    )
}

@Composable
private fun FormSwitch(label: Int, checked: MutableState<Boolean>) {
    val tokens = LocalMascotTokens.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), Modifier.weight(1f), color = tokens.textPrimary.toComposeColor())
        // The switch writes straight into the shared state that save reads into the draft.
        Switch(checked = checked.value, onCheckedChange = { checked.value = it })
    }
}

/** One window of a day: its start, end and expected arrival, and its removal. */
@Composable
internal fun PlaceWindowEditor(
    window: PlaceWindowDraft,
    index: Int,
    hasError: Boolean,
    onStartChange: (String) -> Unit,
    onEndChange: (String) -> Unit,
    onArrivalChange: (String) -> Unit,
    onRemoveClick: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The index is zero-based, so the first window is shown as number 1.
            Text(stringResource(R.string.places_form_schedule_window_title, index + 1), Modifier.weight(1f), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.labelMedium)
            TextButton(onClick = onRemoveClick) { Text(stringResource(R.string.places_form_schedule_remove_window)) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One hasError flag drives all three fields, so a bad window marks its start, end and
            // arrival together.
            WindowField(window.start, PlaceTimeField.Start, hasError, onStartChange, Modifier.weight(1f))
            WindowField(window.end, PlaceTimeField.End, hasError, onEndChange, Modifier.weight(1f))
            WindowField(window.arrival, PlaceTimeField.Arrival, hasError, onArrivalChange, Modifier.weight(1f))
        }
    }
}

@Composable
private fun WindowField(value: String, field: PlaceTimeField, hasError: Boolean, onChange: (String) -> Unit, modifier: Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        label = {
            Text(stringResource(when (field) {
                PlaceTimeField.Start -> R.string.places_form_schedule_start
                PlaceTimeField.End -> R.string.places_form_schedule_end
                PlaceTimeField.Arrival -> R.string.places_form_schedule_window_arrival
            }))
        },
        placeholder = { Text("HH:MM") },
        isError = hasError,
        singleLine = true,
    )
}

@Composable
internal fun AddWindowLabel(tokens: ThemeTokens) {
    Text(stringResource(R.string.places_form_schedule_add_window), color = tokens.primary.toComposeColor(), fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun ApplyAllLabel(dayWindows: List<PlaceWindowDraft>, tokens: ThemeTokens) {
    Text(
        stringResource(R.string.places_form_schedule_apply_all_days),
        color = (if (dayWindows.isEmpty()) tokens.textSecondary else tokens.primary).toComposeColor(),
    )
}

@Composable
internal fun PlaceFormCancelLabel(tokens: ThemeTokens) {
    Text(stringResource(R.string.places_form_cancel), color = tokens.textSecondary.toComposeColor())
}

/** "08:30" as minutes of the day; "24:00" is the end of the day; anything else is null. */
internal fun placeTimeMinutes(text: String): Int? {
    // The text is trimmed and must match completely: one or two hour digits and exactly two minute
    // digits. "8:30" passes, while "8:5" and "08:30am" give null.
    val match = Regex("""(\d{1,2}):(\d{2})""").matchEntire(text.trim()) ?: return null
    val (hours, minutes) = match.destructured.toList().map { it.toInt() }
    // Hours up to 23 take any minute 0–59, and 24 is allowed only as 24:00. So "24:00" gives 1440,
    // and "24:30" and "12:60" give null.
    if (minutes > 59 || hours > 24 || (hours == 24 && minutes != 0)) return null
    return hours * 60 + minutes
}

/**
 * Locale.ROOT keeps ASCII digits in every locale. 1440 gives "24:00" and 510 gives "08:30".
 */
internal fun formatMinutes(minutes: Int): String = String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60)

/** The first free hour of the day after its last window (08:00–09:00 on an empty day), or null if none fits. */
internal fun nextFreeWindow(dayWindows: List<PlaceWindowDraft>): Pair<Int, Int>? {
    // Starts at the latest end that parses, ignoring earlier gaps. Ends of 09:00 and 17:30 give
    // 17:30–18:30 (1050 to 1110); an empty day gives 480 to 540.
    val start = dayWindows.mapNotNull { placeTimeMinutes(it.end) }.maxOrNull() ?: (8 * 60)
    // A window must end by 24:00. After a 23:30 end, 1410 + 60 = 1470 exceeds 1440, so null is
    // returned.
    return if (start + 60 <= 24 * 60) start to start + 60 else null
}

/** A coordinate typed with a dot or a comma. */
internal fun parseCoordinate(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() }

/**
 * The first problem of the windows, or null: at most 20 a day and 60 in all; each must end after
 * it starts, with an arrival (when given) inside it; the windows of a day must not overlap.
 */
internal fun validatePlaceWindows(windows: List<PlaceWindowDraft>): PlaceScheduleIssue? {
    // The overall limit is checked before any per-day limit, so 61 windows report MaxTotal even if
    // one day also has more than 20.
    if (windows.size > 60) return PlaceScheduleIssue.MaxTotal
    // Days are visited in ascending order, so the issue returned belongs to the lowest day that
    // fails.
    for ((day, list) in windows.groupBy { it.dayOfWeek }.toSortedMap()) {
        if (list.size > 20) return PlaceScheduleIssue.MaxPerDay
        // map is inline, so each return in this lambda leaves validatePlaceWindows itself with the
        // first bad window's issue.
        val spans = list.map { window ->
            val start = placeTimeMinutes(window.start)
            val end = placeTimeMinutes(window.end)
            // Since end must come after start, windows cannot cross midnight: "22:00"–"02:00"
            // fails as InvalidWindow, and so does a zero-length window.
            if (start == null || end == null || end <= start) return PlaceScheduleIssue.InvalidWindow(day)
            if (window.arrival.isNotBlank()) {
                val arrival = placeTimeMinutes(window.arrival)
                // Both ends are inclusive, so an arrival equal to the window's start or end
                // passes.
                if (arrival == null || arrival !in start..end) return PlaceScheduleIssue.InvalidArrival(day)
            }
            start to end
        }.sortedBy { it.first }
        // Sorted by start, a window that touches the next one is allowed: 08:00–09:00 and
        // 09:00–10:00 pass because 540 < 540 is false. If any two windows of a day overlap, some
        // neighbouring pair in this order overlaps too, so comparing neighbours finds it.
        if (spans.zipWithNext().any { (a, b) -> b.first < a.second }) return PlaceScheduleIssue.Overlap(day)
    }
    return null
}
