/*
 * Renders the PIN section of a child's settings: a lock header with explanatory text, a PIN field,
 * a confirmation field, status notes and a save button. Every input value and flag lives in
 * Compose states owned by the caller and passed in through the constructor, so the content only
 * reads and writes them. Typing in either field keeps only digits, caps the text at six characters
 * and clears that field's error flag. The save button hands every state to PinSubmitAction through
 * pinSaveAction. The two visibility flags switch their fields between masked and plain display.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.alririx.parent.R
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ChildProfileUiState
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.PrimaryAction
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

/**
 * Holds references to the caller's states rather than copies, so writes made here show up wherever
 * the same states are read.
 */
internal class PinSettingsColumn(
    private val tokens: ThemeTokens,
    private val pinState: MutableState<String>,
    private val pinErrorState: MutableState<Boolean>,
    private val uiState: State<ChildProfileUiState>,
    private val viewModel: ParentViewModel,
    private val pinConfirmState: MutableState<String>,
    private val pinMismatchState: MutableState<Boolean>,
    private val child: DemoChild,
    private val pinVisibleState: MutableState<Boolean>,
    private val pinConfirmVisibleState: MutableState<Boolean>,
) {
    /**
     * Member extension on ColumnScope: a caller needs both a ColumnScope and this instance in
     * scope, for example `with(pinSettingsColumn) { PinSettingsContent() }` inside a Column body.
     */
    @Composable
    fun ColumnScope.PinSettingsContent() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(tokens.secondary.toComposeColor().soft(0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = tokens.secondary.toComposeColor(),
                )
            }
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(R.string.child_settings_pin_body),
                color = tokens.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Input such as "12a3456789" becomes "123456": the letter is dropped by the digit filter
        // and the extra digits are dropped by take(6).
        OutlinedTextField(
            value = pinState.value,
            onValueChange = remember(pinState, pinErrorState, uiState, viewModel) {
                { value: String ->
                    pinState.value = value.filter { it.isDigit() }.take(6)
                    // Any edit hides the invalid-PIN message until the next save attempt sets the
                    // flag again.
                    pinErrorState.value = false
                    // The view model is asked to clear the child profile state only after a save
                    // has succeeded; edits made before that leave it alone.
                    if (uiState.value.pinSaved) viewModel.clearChildProfileState()
                } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.child_settings_pin_field)) },
            supportingText = if (pinErrorState.value) {
                { Text(stringResource(R.string.child_settings_pin_invalid)) }
            } else {
                // A null supportingText leaves the field with no supporting line at all.
                null
            },
            isError = pinErrorState.value,
            trailingIcon = {
                pinVisibilityToggle(pinVisibleState, tokens)
            },
            visualTransformation = if (pinVisibleState.value) {
                // The trailing toggle flips pinVisibleState; when it is true the digits are shown
                // as typed, otherwise each character is masked.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
            colors = childFieldColors(tokens),
        )
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = pinConfirmState.value,
            onValueChange = remember(pinConfirmState, pinMismatchState) {
                {
                    // Unlike the PIN field, this handler never touches the view model, so a saved
                    // note stays visible while only the confirmation is edited.
                    pinConfirmState.value = it.filter { c -> c.isDigit() }.take(6)
                    pinMismatchState.value = false
                } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.child_settings_pin_confirm_field)) },
            supportingText = if (pinMismatchState.value) {
                { Text(stringResource(R.string.child_settings_pin_confirm_mismatch)) }
            } else {
                // A null supportingText leaves the field with no supporting line at all.
                null
            },
            isError = pinMismatchState.value,
            trailingIcon = {
                pinConfirmVisibilityToggle(pinConfirmVisibleState, tokens)
            },
            visualTransformation = if (pinConfirmVisibleState.value) {
                // The trailing toggle flips pinConfirmVisibleState; when it is true the digits are
                // shown as typed, otherwise each character is masked.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
            colors = childFieldColors(tokens),
        )
        // The success note and the error note are chosen independently, so both appear if uiState
        // reports pinSaved and a non-null pinError together.
        if (uiState.value.pinSaved) {
            Spacer(Modifier.height(10.dp))
            SuccessNote(stringResource(R.string.child_settings_pin_saved))
        }
        uiState.value.pinError?.let { error ->
            Spacer(Modifier.height(10.dp))
            // childActionErrorText maps the error value from uiState to the displayed text.
            ErrorNote(childActionErrorText(error))
        }
        Spacer(Modifier.height(14.dp))
        PrimaryAction(
            text = if (uiState.value.pinSaving) {
                stringResource(R.string.general_loading)
            } else {
                stringResource(R.string.child_settings_pin_save)
            },
            onClick = remember(
                pinErrorState,
                pinState,
                pinConfirmState,
                pinMismatchState,
                uiState,
                viewModel,
                child,
            ) {
                {
                    // The remember keys are the state holders themselves, not their values, so the
                    // lambda is built once and reads current values when clicked.
                    pinSaveAction(
                        viewModel = viewModel,
                        child = child,
                        pinState = pinState,
                        pinErrorState = pinErrorState,
                        pinConfirmState = pinConfirmState,
                        pinMismatchState = pinMismatchState,
                        uiState = uiState,
                    )
                } },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Filled.Lock,
            enabled = !uiState.value.pinSaving,
        )
    }
}

/**
 * Builds a PinVisibilityToggle for the PIN field and invokes it at once, so the trailing icon slot
 * needs only one call.
 */
@Composable
private fun pinVisibilityToggle(pinVisible: MutableState<Boolean>, tokens: ThemeTokens) =
    PinVisibilityToggle(pinVisible, tokens)()

/**
 * Same as the PIN toggle, but bound to the confirmation field's own visibility flag.
 */
@Composable
private fun pinConfirmVisibilityToggle(pinConfirmVisible: MutableState<Boolean>, tokens: ThemeTokens) =
    PinConfirmVisibilityToggle(pinConfirmVisible, tokens)()

/**
 * Builds a PinSubmitAction with every form state and runs it at once; each click goes through
 * here, so every click gets a new instance.
 */
private fun pinSaveAction(
    viewModel: ParentViewModel,
    child: DemoChild,
    pinState: MutableState<String>,
    pinErrorState: MutableState<Boolean>,
    pinConfirmState: MutableState<String>,
    pinMismatchState: MutableState<Boolean>,
    uiState: State<ChildProfileUiState>,
) = PinSubmitAction(viewModel, child, pinState, pinErrorState, pinConfirmState, pinMismatchState, uiState)()
