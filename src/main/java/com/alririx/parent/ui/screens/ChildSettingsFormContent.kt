/*
 * Builds the editable name and birth-year fields for a child's profile, plus save feedback and a
 * save button, inside a caller's column. The caller owns every MutableState, and the form writes
 * field text and error flags back into it. The view model's ChildProfileUiState decides whether
 * the success note, the error note and the busy button label appear. Pressing the button calls
 * submitProfile, which sets the error flags and calls updateChildProfile only when both fields
 * pass.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.alririx.parent.R
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ChildProfileUiState
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.PrimaryAction
import kotlin.text.take

/**
 * Any edit clears that field's error flag. If the last save succeeded, an edit also calls
 * clearChildProfileState, so the saved note disappears once the user changes something.
 */
@Composable
internal fun ColumnScope.ChildSettingsFormContent(
    child: DemoChild,
    name: MutableState<String>,
    nameError: MutableState<Boolean>,
    birthYear: MutableState<String>,
    birthYearError: MutableState<Boolean>,
    uiState: State<ChildProfileUiState>,
    viewModel: ParentViewModel,
    tokens: ThemeTokens,
) {
    OutlinedTextField(
        value = name.value,
        onValueChange = {
            name.value = it
            nameError.value = false
            if (uiState.value.saved) viewModel.clearChildProfileState()
        },
        label = { Text("Navn") },
        singleLine = true,
        isError = nameError.value,
        supportingText = if (nameError.value) {
            { Text(stringResource(R.string.child_settings_name_error)) }
        } else {
            // A null supportingText leaves no helper line under the name field, so the field shows
            // text there only while nameError is set.
            null
        },
        shape = RoundedCornerShape(18.dp),
        colors = childFieldColors(tokens),
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(10.dp))
    // Typing or pasting "19a85x" leaves "1985", and "202456" becomes "2024". Longer or non-numeric
    // input never reaches validation.
    OutlinedTextField(
        value = birthYear.value,
        onValueChange = {
            // Keep only digits, at most four of them.
            birthYear.value = it.filter(Char::isDigit).take(4)
            birthYearError.value = false
            if (uiState.value.saved) viewModel.clearChildProfileState()
        },
        label = { Text("Fødselsår") },
        singleLine = true,
        isError = birthYearError.value,
        supportingText = {
            Text(
                if (birthYearError.value) {
                    stringResource(R.string.child_settings_birth_year_error)
                } else {
                    stringResource(R.string.child_settings_birth_year_hint)
                },
            )
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        shape = RoundedCornerShape(18.dp),
        colors = childFieldColors(tokens),
        modifier = Modifier.fillMaxWidth(),
    )
    // The note stays on screen only while saved is true, which either field's onValueChange
    // resets.
    if (uiState.value.saved) {
        Spacer(Modifier.height(10.dp))
        SuccessNote(stringResource(R.string.child_settings_saved))
    }
    // The error note is independent of the saved flag and renders whatever childActionErrorText
    // makes of the state's error.
    uiState.value.error?.let { error ->
        Spacer(Modifier.height(10.dp))
        ErrorNote(childActionErrorText(error))
    }
    Spacer(Modifier.height(14.dp))
    // While saving, the button is disabled and shows the loading label, so a second press can't
    // start another save.
    PrimaryAction(
        text = if (uiState.value.saving) {
            stringResource(R.string.general_loading)
        } else {
            stringResource(R.string.child_settings_save)
        },
        icon = Icons.Filled.Edit,
        enabled = !uiState.value.saving,
        onClick = { submitProfile(viewModel, child, birthYear, name, nameError, birthYearError, uiState) },
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Validates name and birth year (blank or 1990..2030) and saves the profile unless a save is running. */
private fun submitProfile(
    viewModel: ParentViewModel,
    child: DemoChild,
    birthYear: MutableState<String>,
    name: MutableState<String>,
    nameError: MutableState<Boolean>,
    birthYearError: MutableState<Boolean>,
    uiState: State<ChildProfileUiState>,
) {
    // A blank field gives null here, and that null is what gets passed as the year.
    val year = birthYear.value.toIntOrNull()
    nameError.value = name.value.isBlank()
    // "1985" passes. "198" parses to 198, which is outside the range, so it is flagged. An empty
    // field is never flagged.
    birthYearError.value = birthYear.value.isNotBlank() && (year == null || year !in 1990..2030)
    // The saving check repeats the button's enabled rule, so a click that arrives during a save
    // still does nothing.
    if (!nameError.value && !birthYearError.value && !uiState.value.saving) {
        viewModel.updateChildProfile(child.id, name.value, year)
    }
}
