/*
 * Validates and saves a new PIN for a child. PinSubmitAction is a plain () -> Unit, so it can be
 * handed to a button or keyboard action. Each call runs submitPin, which writes both error flags
 * back to the caller's state before deciding whether to call setChildPin.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.alririx.parent.data.DemoChild
import com.alririx.parent.ui.ChildProfileUiState
import com.alririx.parent.ui.ParentViewModel

/** Submit callback for the PIN section. */
internal class PinSubmitAction(
    private val viewModel: ParentViewModel,
    private val child: DemoChild,
    private val pin: MutableState<String>,
    private val pinError: MutableState<Boolean>,
    private val pinConfirm: MutableState<String>,
    private val pinMismatch: MutableState<Boolean>,
    private val uiState: State<ChildProfileUiState>,
) : () -> Unit {
    override fun invoke() {
        submitPin(viewModel = viewModel, child = child, pin = pin, pinError = pinError, pinConfirm = pinConfirm, pinMismatch = pinMismatch, uiState = uiState)
    }
}

/** Checks the PIN is 4-6 digits and matches its confirmation, then saves it unless a save is running. */
private fun submitPin(
    viewModel: ParentViewModel,
    child: DemoChild,
    pin: MutableState<String>,
    pinError: MutableState<Boolean>,
    pinConfirm: MutableState<String>,
    pinMismatch: MutableState<Boolean>,
    uiState: State<ChildProfileUiState>,
) {
    // The anchors require the whole string to be 4 to 6 digits: "123" and "12345a" set the error,
    // "1234" clears it.
    pinError.value = !pin.value.matches(Regex("^\\d{4,6}$"))
    // Checked separately from format, so both flags can be set at once, e.g. pin "12" with an
    // empty confirmation.
    pinMismatch.value = pin.value != pinConfirm.value
    // A tap while pinSaving is true still refreshes the flags but starts no second save.
    if (!pinError.value && !pinMismatch.value && !uiState.value.pinSaving) {
        viewModel.setChildPin(child.id, pin.value)
    }
}
