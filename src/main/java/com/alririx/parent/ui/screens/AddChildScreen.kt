/*
 * Shows a form where a parent enters a child's name, an optional birth year and an optional PIN,
 * checks the entries on the device, and asks ParentViewModel to create the child. AddChildScreen
 * keeps the field text and one error flag per field in rememberSaveable state. It reads saving,
 * error and createdChildId from viewModel.addChild and passes everything to submit when the
 * primary button is pressed. submit sets the error flags and calls viewModel.addChild only when
 * every check passes and no save is running. When the view model reports a created id, the screen
 * calls onCreated and then clearAddChildState, and it calls clearAddChildState again when it
 * leaves composition.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alririx.parent.R
import com.alririx.parent.i18n.LocaleController
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.AddChildUiState
import com.alririx.parent.ui.ChildActionError
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotTopBar
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.components.SecondaryTextAction
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * onCreated receives the id that the view model put in createdChildId, and onBack is used by both
 * the top bar and the cancel action.
 */
@Composable
fun AddChildScreen(
    viewModel: ParentViewModel,
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
) {
    val tokens = LocalMascotTokens.current
    val context = LocalContext.current
    // The locale tag is read during composition and sent with the create request, so the new child
    // gets the locale that is active while the form is shown.
    val localeTag = LocaleController.currentTag(context)
    // Collecting with the lifecycle stops updates while the screen is below STARTED, and the
    // latest value is picked up again when it resumes.
    val state by viewModel.addChild.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed text across configuration changes such as rotation, so the
    // parent does not have to type it again.
    val name = rememberSaveable { mutableStateOf("") }
    val birthYear = rememberSaveable { mutableStateOf("") }
    val pin = rememberSaveable { mutableStateOf("") }
    // All error flags start false, so no field shows an error until the first submit.
    val nameError = rememberSaveable { mutableStateOf(false) }
    val birthYearError = rememberSaveable { mutableStateOf(false) }
    val pinError = rememberSaveable { mutableStateOf(false) }

    // This runs on first composition and again each time createdChildId changes. A null id returns
    // without navigating, so only a real id from the view model triggers onCreated, and the state
    // is cleared after that call.
    LaunchedEffect(state.createdChildId) {
        val createdChildId = state.createdChildId ?: return@LaunchedEffect
        onCreated(createdChildId)
        viewModel.clearAddChildState()
    }
    // The Unit key registers this effect once. onDispose runs when the screen leaves composition,
    // whether through back or after onCreated navigates away, so the add-child state is cleared on
    // every exit.
    DisposableEffect(Unit) {
        onDispose { viewModel.clearAddChildState() }
    }

    Column(modifier = Modifier.fillMaxSize().background(tokens.background.toComposeColor())) {
        MascotTopBar(
            title = stringResource(R.string.add_child_title),
            onBack = onBack,
            subtitle = stringResource(R.string.add_child_subtitle),
        )
        // weight(1f) gives the scrolling form the height left below the top bar. imePadding keeps
        // the lower fields and buttons reachable above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 10.dp),
        ) {
            Text(stringResource(R.string.add_child_heading), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.displaySmall)
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.add_child_body), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(22.dp))
            // The name error clears only when the new text is not blank, so typing only spaces
            // leaves the error showing until the next submit.
            OutlinedTextField(
                value = name.value,
                onValueChange = {
                    name.value = it
                    if (it.isNotBlank()) nameError.value = false
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.add_child_name_label)) },
                supportingText = if (nameError.value) {
                    { Text(stringResource(R.string.add_child_name_error)) }
                } else {
                    // With no error the supporting slot is null, so the name field has no hint
                    // line, unlike the other two fields.
                    null
                },
                isError = nameError.value,
                singleLine = true,
                shape = RoundedCornerShape(18.dp),
                colors = addChildFieldColors(tokens),
            )
            Spacer(Modifier.height(10.dp))
            // Input is reduced to at most four digits, so pasting "19a95x7" becomes "1995". Any
            // edit clears the error, and the range is checked again only on submit.
            OutlinedTextField(
                value = birthYear.value,
                onValueChange = {
                    birthYear.value = it.filter(Char::isDigit).take(4)
                    birthYearError.value = false
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.add_child_birth_year_label)) },
                supportingText = { Text(if (birthYearError.value) stringResource(R.string.add_child_birth_year_error) else stringResource(R.string.add_child_birth_year_hint)) },
                isError = birthYearError.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(18.dp),
                colors = addChildFieldColors(tokens),
            )
            Spacer(Modifier.height(10.dp))
            // The PIN keeps at most six digits, so "12-34-567" becomes "123456". A value that is
            // too short is caught only by submit.
            OutlinedTextField(
                value = pin.value,
                onValueChange = {
                    pin.value = it.filter(Char::isDigit).take(6)
                    pinError.value = false
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.add_child_pin_label)) },
                supportingText = { Text(if (pinError.value) stringResource(R.string.add_child_pin_error) else stringResource(R.string.add_child_pin_hint)) },
                isError = pinError.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(18.dp),
                colors = addChildFieldColors(tokens),
            )
            Spacer(Modifier.height(14.dp))
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = tokens.surfaceElevated.toComposeColor(),
                border = BorderStroke(1.dp, tokens.outline.toComposeColor().soft(0.5f)),
            ) {
                Text(
                    text = stringResource(R.string.add_child_privacy_note),
                    modifier = Modifier.padding(13.dp),
                    color = tokens.textSecondary.toComposeColor(),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The banner appears only while the view model holds a ChildActionError, and
            // childActionErrorText maps that error to its message.
            state.error?.let {
                Spacer(Modifier.height(12.dp))
                Surface(
                    shape = RoundedCornerShape(18.dp),
                    color = tokens.danger.toComposeColor().soft(0.12f),
                    border = BorderStroke(1.dp, tokens.danger.toComposeColor().soft(0.30f)),
                ) {
                    Text(
                        text = childActionErrorText(it),
                        modifier = Modifier.padding(13.dp),
                        color = tokens.danger.toComposeColor(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
            // While saving, the label switches to the loading text and the button is disabled,
            // which blocks a second tap from starting another create.
            PrimaryAction(
                text = if (state.saving) stringResource(R.string.general_loading) else stringResource(R.string.add_child_submit),
                onClick = {
                    submit(
                        viewModel = viewModel,
                        localeTag = localeTag,
                        birthYear = birthYear,
                        name = name,
                        nameError = nameError,
                        birthYearError = birthYearError,
                        pin = pin,
                        pinError = pinError,
                        state = state,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Filled.PersonAdd,
                enabled = !state.saving,
            )
            Spacer(Modifier.height(4.dp))
            SecondaryTextAction(
                text = stringResource(R.string.general_cancel),
                onClick = onBack,
                enabled = !state.saving,
            )
            // The spinner is shown only while saving, under the disabled buttons.
            if (state.saving) {
                Spacer(Modifier.height(10.dp))
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.CenterHorizontally).height(24.dp),
                    color = tokens.primary.toComposeColor(),
                )
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * submit recomputes every error flag on each press, so any flags cleared by edits are set again if
 * the values are still invalid.
 */
private fun submit(
    viewModel: ParentViewModel,
    localeTag: String,
    birthYear: MutableState<String>,
    name: MutableState<String>,
    nameError: MutableState<Boolean>,
    birthYearError: MutableState<Boolean>,
    pin: MutableState<String>,
    pinError: MutableState<Boolean>,
    state: AddChildUiState,
) {
    // A blank year gives null here, and that null is passed on as "no birth year".
    val year = birthYear.value.toIntOrNull()
    nameError.value = name.value.isBlank()
    // A blank year is allowed. "1985" fails because 1985 is outside 1990..2030, and "201" fails
    // because 201 is also out of range. "2012" passes.
    birthYearError.value = birthYear.value.isNotBlank() && (year == null || year !in 1990..2030)
    // A blank PIN is allowed. "123" fails the four-to-six-digit pattern, and "1234" passes.
    // Because the field already removes non-digits and caps the length at six, only a length under
    // four can fail here.
    pinError.value = pin.value.isNotBlank() && !pin.value.matches(Regex("^\\d{4,6}$"))
    // state is the value from the last composition. Checking saving here stops a second addChild
    // call even if a tap arrives before the button is drawn as disabled.
    if (!nameError.value && !birthYearError.value && !pinError.value && !state.saving) {
        viewModel.addChild(
            displayName = name.value,
            birthYear = year,
            pinCode = pin.value.ifBlank { null },
            localeTag = localeTag,
        )
    }
}

/**
 * The when covers each ChildActionError constant and is used as an expression, so adding a new
 * constant stops compilation until it is given a string here. The function is public, so screens
 * that share ChildActionError can use the same messages.
 */
@Composable
fun childActionErrorText(error: ChildActionError): String {
    return stringResource(
        when (error) {
            ChildActionError.INVALID_INPUT -> R.string.child_action_error_invalid
            ChildActionError.RATE_LIMITED -> R.string.child_action_error_rate
            ChildActionError.NETWORK -> R.string.child_action_error_network
            ChildActionError.SERVER -> R.string.child_action_error_server
            ChildActionError.SESSION -> R.string.child_action_error_session
            ChildActionError.UNKNOWN -> R.string.child_action_error_unknown
        },
    )
}

/**
 * All three fields share these colors, so the error border, error label and error supporting text
 * all use the danger token. Any color not set here keeps the OutlinedTextFieldDefaults value.
 */
@Composable
private fun addChildFieldColors(tokens: ThemeTokens): TextFieldColors {
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = tokens.textPrimary.toComposeColor(),
        unfocusedTextColor = tokens.textPrimary.toComposeColor(),
        focusedBorderColor = tokens.primary.toComposeColor(),
        unfocusedBorderColor = tokens.outline.toComposeColor(),
        focusedContainerColor = tokens.surface.toComposeColor(),
        unfocusedContainerColor = tokens.surface.toComposeColor(),
        focusedLabelColor = tokens.primary.toComposeColor(),
        unfocusedLabelColor = tokens.textSecondary.toComposeColor(),
        errorBorderColor = tokens.danger.toComposeColor(),
        errorLabelColor = tokens.danger.toComposeColor(),
        errorSupportingTextColor = tokens.danger.toComposeColor(),
    )
}
