/*
 * Draws the bottom row of the place form, with a cancel button and a save button, and checks the
 * form when save is tapped. The form values come in as MutableState objects that other form items
 * also read and write. Saving parses and validates those values, then writes the result to the
 * shared error and scheduleIssue states. Only when every check passes does it build a
 * GeofenceDraft with sorted schedules and pass it to onSave.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.shared.model.GeofenceDraft
import com.alririx.parent.shared.model.GeofenceSchedule
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.components.PrimaryAction

import kotlin.comparisons.compareBy

internal class PlaceFormSheetActionsItem internal constructor(private val onDismiss: () -> Unit,
    private val saving: Boolean,
    private val name: MutableState<String>,
    private val latitude: MutableState<String>,
    private val longitude: MutableState<String>,
    private val radius: MutableState<String>,
    private val windows: MutableState<List<PlaceWindowDraft>>,
    private val error: MutableState<PlaceFormError?>,
    private val scheduleIssue: MutableState<PlaceScheduleIssue?>,
    private val onSave: (GeofenceDraft) -> Unit,
    private val notifyEnter: MutableState<Boolean>,
    private val notifyExit: MutableState<Boolean>,
    private val isActive: MutableState<Boolean>,
    private val tokens: ThemeTokens) {
  @Composable
  public fun LazyItemScope.Content() {
    Row(
      modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Cancel is disabled while saving, so the sheet can't be dismissed while a save is in
      // progress.
      TextButton(onClick = onDismiss, enabled = !saving) {
        PlaceFormCancelLabel(tokens)
      }
      Spacer(Modifier.weight(1f))
      // While saving, the button shows the saving text and is disabled, so a second tap can't send
      // a duplicate save.
      val savingResId = if (saving) R.string.places_form_saving
        else R.string.places_form_save
      PrimaryAction(
        text = stringResource(savingResId),
        onClick = ::save,
        modifier = Modifier.width(190.dp),
        enabled = !saving,
      )
    }
  }


  private fun save() {
    val parsedLatitude = parseCoordinate(latitude.value)
    val parsedLongitude = parseCoordinate(longitude.value)
    // The radius must be a whole number after trimming, so "150.5" or "abc" gives null and the
    // radius field is flagged.
    val parsedRadius = radius.value.trim().toIntOrNull()
    val scheduleProblem = validatePlaceWindows(windows.value)
    // The first failing check decides which field is flagged.
    val invalid = when {
      // The name is checked after trimming, so "   " counts as empty, and 81 or more characters is
      // too long.
      name.value.trim().isEmpty() || name.value.trim().length > 80 -> PlaceFormError.NAME
      parsedLatitude == null || parsedLatitude !in -90.0..90.0 ||
        parsedLongitude == null || parsedLongitude !in -180.0..180.0 -> PlaceFormError.COORDINATES
      // The range is inclusive: 50 and 5000 pass, while 49 fails.
      parsedRadius == null || parsedRadius !in 50..5000 -> PlaceFormError.RADIUS
      scheduleProblem != null -> PlaceFormError.SCHEDULE
      else -> null
    }
    error.value = invalid
    // The schedule issue is kept only when the schedule is the flagged error. Otherwise it is
    // cleared, so an old schedule message doesn't stay on screen next to a different error.
    scheduleIssue.value = if (invalid == PlaceFormError.SCHEDULE) scheduleProblem else null
    if (invalid != null) return
    onSave(
      GeofenceDraft(
        name = name.value.trim(),
        latitude = checkNotNull(parsedLatitude),
        longitude = checkNotNull(parsedLongitude),
        radiusM = checkNotNull(parsedRadius),
        notifyOnEnter = notifyEnter.value,
        notifyOnExit = notifyExit.value,
        schedules = windows.value
          .sortedWith(
            compareBy<PlaceWindowDraft> { it.dayOfWeek }
              .thenBy { placeTimeMinutes(it.start) ?: 0 },
          )
          .map { window ->
            GeofenceSchedule(
              dayOfWeek = window.dayOfWeek,
              start = window.start.trim(),
              end = window.end.trim(),
              arrivalExpectedAt = window.arrival.trim().ifBlank { null },
              enabled = window.enabled,
            )
          },
        isActive = isActive.value,
      ),
    )
  }
}
