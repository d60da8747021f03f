/*
 * Renders a settings screen for one child, where a parent can edit the child's name and birth
 * year, set a numeric PIN, or delete the child. The child list and the state of each profile
 * action come from ParentViewModel flows. The form fields are saveable local state, filled once
 * from the child's record. Each form checks its input locally before calling the view model, and
 * the view model's saving, saved and error values decide which buttons are enabled and which notes
 * are shown. Deletion first asks for confirmation in a dialog; when the view model reports the
 * child deleted, the screen clears that state and calls onDeleted. SuccessNote, ErrorNote and
 * childFieldColors are shared styling helpers that take their colours from the mascot theme
 * tokens.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Looks up the child by childId in viewModel.children and shows either a not-found message or
 * three sections: identity, PIN and deletion. onBack is wired to the top bar in both cases, and
 * onDeleted is called only after the view model reports a finished deletion.
 */
@Composable
fun ChildSettingsScreen(
    viewModel: ParentViewModel,
    childId: String,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val children by viewModel.children.collectAsStateWithLifecycle()
    val profileState by viewModel.childProfile.collectAsStateWithLifecycle()
    // firstOrNull gives null both while the list is still empty and when no child has this id, so
    // both cases lead to the not-found branch.
    val child = children.firstOrNull { it.id == childId }

    // Keyed on childId, so opening another child resets these fields and the initialized flag. The
    // error and PIN states below are not keyed and carry over.
    var name by rememberSaveable(childId) { mutableStateOf("") }
    var birthYear by rememberSaveable(childId) { mutableStateOf("") }
    // Saveable, so after a configuration change the restored user input is kept and the seeding
    // effect does not run over it again.
    var initialized by rememberSaveable(childId) { mutableStateOf(false) }
    // Error flags are set only by the submit functions and are cleared when the user edits the
    // matching field.
    var nameError by rememberSaveable { mutableStateOf(false) }
    var birthYearError by rememberSaveable { mutableStateOf(false) }

    var pin by rememberSaveable { mutableStateOf("") }
    var pinConfirm by rememberSaveable { mutableStateOf("") }
    var pinError by rememberSaveable { mutableStateOf(false) }
    var pinMismatch by rememberSaveable { mutableStateOf(false) }
    var pinVisible by rememberSaveable { mutableStateOf(false) }
    var pinConfirmVisible by rememberSaveable { mutableStateOf(false) }

    // Saveable, so an open confirmation dialog survives a configuration change.
    var showDeleteDialog by rememberSaveable { mutableStateOf(false) }

    // Fill the form with the child's current values at the start (only once, so the
    // user's input is not overwritten when the main screen recomposes).
    LaunchedEffect(child?.id) {
        // The effect is keyed on child?.id. While the list is empty the key is null and nothing
        // happens; when the child appears, the key changes and the fields are filled once.
        if (child != null && !initialized) {
            name = child.name
            // A null birth year becomes an empty field, which submitProfile accepts and sends back
            // as null.
            birthYear = child.birthYear?.toString().orEmpty()
            initialized = true
        }
    }

    // Once the child is deleted, clear the profile state and call onDeleted.
    LaunchedEffect(profileState.deleted) {
        // Keyed on the flag, so this runs when deleted changes to true; the state is cleared
        // before navigating away.
        if (profileState.deleted) {
            viewModel.clearChildProfileState()
            onDeleted()
        }
    }

    // Clear the profile state on leaving the screen.
    DisposableEffect(Unit) {
        // Keyed on Unit, so onDispose runs only when the screen leaves composition, not on
        // recomposition.
        onDispose { viewModel.clearChildProfileState() }
    }

    // The early return means the code below only runs with a non-null child, so child.id and
    // child.name can be used without null checks.
    if (child == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(tokens.background.toComposeColor()),
        ) {
            MascotTopBar(
                title = stringResource(R.string.child_settings_title),
                onBack = onBack,
            )
            // weight(1f) gives the box all the height below the top bar, which centres the message
            // on the rest of the screen.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.child_not_found_body),
                    modifier = Modifier.padding(24.dp),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        return
    }

    // An empty birth year is allowed and sent as null. Examples: "" is accepted, "1985" is outside
    // 1990..2030 and sets birthYearError, "2015" is sent as 2015. A blank name sets nameError. The
    // saving check stops a second request even if a click lands before the button turns disabled.
    fun submitProfile() {
        val year = birthYear.toIntOrNull()
        nameError = name.isBlank()
        // The field only holds up to four digits, so toIntOrNull parses any non-empty value; the
        // range check is what rejects short years such as "123".
        birthYearError = birthYear.isNotBlank() && (year == null || year !in 1990..2030)
        if (!nameError && !birthYearError && !profileState.saving) {
            viewModel.updateChildProfile(child.id, name, year)
        }
    }

    // Both flags are computed before the check, so a short PIN and a mismatch are reported at the
    // same time. Example: "123" sets pinError; "1234" with confirmation "1243" sets only
    // pinMismatch.
    fun submitPin() {
        // The input filter already allows only digits and at most six of them, so this pattern in
        // practice rejects PINs with fewer than four digits.
        pinError = !pin.matches(Regex("^\\d{4,6}$"))
        pinMismatch = pin != pinConfirm
        if (!pinError && !pinMismatch && !profileState.pinSaving) {
            viewModel.setChildPin(child.id, pin)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.background.toComposeColor()),
    ) {
        MascotTopBar(
            title = stringResource(R.string.child_settings_title),
            onBack = onBack,
            subtitle = stringResource(R.string.child_settings_subtitle, child.name),
        )

        // weight(1f) makes the list fill the space below the top bar, and navigationBarsPadding
        // keeps its last items above the system navigation bar.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .navigationBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ── Identity ────────────────────────────────────────────────────────────
            item(key = "identity_header") {
                Text(
                    stringResource(R.string.child_settings_identity_header),
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // Stable item keys let the list keep each section's state and scroll position when
            // optional items such as delete_error appear or disappear.
            item(key = "identity") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = {
                            name = it
                            nameError = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.child_settings_name_label)) },
                        isError = nameError,
                        singleLine = true,
                        colors = childFieldColors(tokens),
                    )
                    OutlinedTextField(
                        value = birthYear,
                        onValueChange = {
                            birthYear = it.filter(Char::isDigit).take(4)
                            birthYearError = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.child_settings_birth_year_label)) },
                        isError = birthYearError,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        colors = childFieldColors(tokens),
                    )
                    // The server's answer to the last save, so the parent knows whether it was kept.
                    if (profileState.saved) SuccessNote(stringResource(R.string.child_settings_saved))
                    // Shown only while the view model holds a profile error.
                    profileState.error?.let { ErrorNote(childActionErrorText(it)) }
                    // Disabled while a save is running, which together with the check in
                    // submitProfile prevents duplicate requests.
                    Button(
                        onClick = { submitProfile() },
                        enabled = !profileState.saving,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.child_settings_save_profile))
                    }
                }
            }

            // ── Child PIN ───────────────────────────────────────────────────────
            item(key = "pin_header") {
                Text(
                    stringResource(R.string.child_settings_pin_header),
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            item(key = "pin") {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = pin,
                        onValueChange = {
                            pin = it.filter(Char::isDigit).take(6)
                            pinError = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.child_settings_pin_label)) },
                        isError = pinError,
                        singleLine = true,
                        visualTransformation = if (pinVisible) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        trailingIcon = {
                            IconButton(onClick = { pinVisible = !pinVisible }) {
                                // The icon shows the action the button will take: VisibilityOff
                                // while the PIN is shown, Visibility while it is masked.
                                Icon(
                                    if (pinVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                    contentDescription = null,
                                )
                            }
                        },
                        colors = childFieldColors(tokens),
                    )
                    // The confirmation field uses the same digit filter and six-character cap, so
                    // both values are compared in the same form.
                    OutlinedTextField(
                        value = pinConfirm,
                        onValueChange = {
                            pinConfirm = it.filter(Char::isDigit).take(6)
                            pinMismatch = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.child_settings_pin_confirm_label)) },
                        isError = pinMismatch,
                        singleLine = true,
                        visualTransformation = if (pinConfirmVisible) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        trailingIcon = {
                            IconButton(onClick = { pinConfirmVisible = !pinConfirmVisible }) {
                                Icon(
                                    if (pinConfirmVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                    contentDescription = null,
                                )
                            }
                        },
                        colors = childFieldColors(tokens),
                    )
                    // PIN outcome notes come from values separate from the profile save, so each
                    // section shows only its own result.
                    if (profileState.pinSaved) SuccessNote(stringResource(R.string.child_settings_pin_saved))
                    profileState.pinError?.let { ErrorNote(childActionErrorText(it)) }
                    Button(
                        onClick = { submitPin() },
                        enabled = !profileState.pinSaving,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.child_settings_save_pin))
                    }
                }
            }

            // ── Danger zone (deletion) ─────────────────────────────────────────────────
            item(key = "danger_header") {
                Text(
                    stringResource(R.string.child_settings_danger_header),
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // Added as a separate keyed item only when deleteError is non-null, so it appears
            // between the header and the delete button.
            profileState.deleteError?.let { error -> item(key = "delete_error") { ErrorNote(childActionErrorText(error)) } }
            item(key = "danger") {
                // Opens the confirmation dialog instead of deleting directly; disabled while a
                // deletion is already running.
                Button(
                    onClick = { showDeleteDialog = true },
                    enabled = !profileState.deleting,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = tokens.danger.toComposeColor()),
                ) {
                    Text(stringResource(R.string.child_settings_delete_button))
                }
            }
        }
    }

    // ── Delete confirmation ────────────────────────────────────────────────────
    if (showDeleteDialog) {
        // Dismissal is ignored while deleting. Because confirming closes the dialog in the same
        // click that starts the deletion, this guard matters only if the dialog is reopened during
        // a deletion.
        AlertDialog(
            onDismissRequest = { if (!profileState.deleting) showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = { showDeleteDialog = false; viewModel.deleteChild(child.id) },
                    enabled = !profileState.deleting,
                ) {
                    Text(
                        stringResource(R.string.child_settings_delete_confirm),
                        color = tokens.danger.toComposeColor(),
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteDialog = false },
                    enabled = !profileState.deleting,
                ) {
                    Text(
                        stringResource(R.string.child_settings_delete_cancel),
                        color = tokens.textSecondary.toComposeColor(),
                    )
                }
            },
            icon = { Icon(Icons.Filled.Warning, contentDescription = null, tint = tokens.danger.toComposeColor()) },
            title = { Text(stringResource(R.string.child_settings_delete_title, child.name)) },
            text = { Text(stringResource(R.string.child_settings_delete_body)) },
            // Colours come from the app's theme tokens, not from the Material theme.
            containerColor = tokens.surface.toComposeColor(),
            titleContentColor = tokens.textPrimary.toComposeColor(),
            textContentColor = tokens.textSecondary.toComposeColor(),
        )
    }
}

/**
 * Shows a short success message as a small check icon next to the text, both in the theme's
 * success colour.
 */
@Composable
internal fun SuccessNote(text: String) {
    val tokens = LocalMascotTokens.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = tokens.success.toComposeColor(),
        )
        Spacer(Modifier.width(6.dp))
        Text(text, color = tokens.success.toComposeColor(), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Shows an error message in a rounded box with a 1 dp border. The fill and the border both use the
 * danger colour passed through soft, with 0.12 for the fill and 0.30 for the border, and the text
 * uses the plain danger colour.
 */
@Composable
internal fun ErrorNote(text: String) {
    val tokens = LocalMascotTokens.current
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = tokens.danger.toComposeColor().soft(0.12f),
        border = BorderStroke(1.dp, tokens.danger.toComposeColor().soft(0.30f)),
    ) {
        Text(
            text,
            modifier = Modifier.padding(11.dp),
            color = tokens.danger.toComposeColor(),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Builds outlined text field colours from the given theme tokens rather than the Material colour
 * scheme: primary for focused borders and labels, outline and textSecondary when unfocused, and
 * danger for every error colour. Each field on this screen uses it so the fields look the same.
 */
@Composable
internal fun childFieldColors(tokens: ThemeTokens) = OutlinedTextFieldDefaults.colors(
    focusedTextColor = tokens.textPrimary.toComposeColor(),
    unfocusedTextColor = tokens.textPrimary.toComposeColor(),
    focusedContainerColor = tokens.surface.toComposeColor(),
    unfocusedContainerColor = tokens.surface.toComposeColor(),
    focusedBorderColor = tokens.primary.toComposeColor(),
    unfocusedBorderColor = tokens.outline.toComposeColor(),
    errorBorderColor = tokens.danger.toComposeColor(),
    focusedLabelColor = tokens.primary.toComposeColor(),
    unfocusedLabelColor = tokens.textSecondary.toComposeColor(),
    errorLabelColor = tokens.danger.toComposeColor(),
    errorSupportingTextColor = tokens.danger.toComposeColor(),
)
