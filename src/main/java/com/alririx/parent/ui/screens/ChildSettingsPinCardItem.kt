/*
 * Renders the PIN entry section as one card in a lazy list. The item class carries the PIN and
 * confirmation text, their error and mismatch flags, a visibility flag for each field, the save
 * state and the view model. Its invoke wraps a private ColumnScope content function in a
 * MascotCard. That function builds a PinSettingsColumn from the same values and calls its
 * PinSettingsContent member. All flags are caller-owned MutableState, so toggles and validation
 * results are shared with the caller.
 */
package com.alririx.parent.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.ui.ChildProfileUiState
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.components.MascotCard

/** List item wrapping the PIN section in a card. */
internal class ChildSettingsPinCardItem(
    private val tokens: ThemeTokens,
    private val pin: MutableState<String>,
    private val pinError: MutableState<Boolean>,
    private val uiState: State<ChildProfileUiState>,
    private val viewModel: ParentViewModel,
    private val pinConfirm: MutableState<String>,
    private val pinMismatch: MutableState<Boolean>,
    private val child: DemoChild,
    private val pinVisible: MutableState<Boolean>,
    private val pinConfirmVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MascotCard {
            ChildSettingsPinCardContent(tokens = tokens, pin = pin, pinError = pinError, uiState = uiState, viewModel = viewModel, pinConfirm = pinConfirm, pinMismatch = pinMismatch, child = child, pinVisible = pinVisible, pinConfirmVisible = pinConfirmVisible)
        }
    }
}

@Composable
private fun ColumnScope.ChildSettingsPinCardContent(
    tokens: ThemeTokens,
    pin: MutableState<String>,
    pinError: MutableState<Boolean>,
    uiState: State<ChildProfileUiState>,
    viewModel: ParentViewModel,
    pinConfirm: MutableState<String>,
    pinMismatch: MutableState<Boolean>,
    child: DemoChild,
    pinVisible: MutableState<Boolean>,
    pinConfirmVisible: MutableState<Boolean>,
) {
    // with() brings the PinSettingsColumn in as a receiver so its PinSettingsContent member can be
    // called, while the card's ColumnScope stays available as an implicit receiver; a new column
    // object is built on each recomposition.
    with(PinSettingsColumn(tokens, pin, pinError, uiState, viewModel, pinConfirm, pinMismatch, child, pinVisible, pinConfirmVisible)) {
        PinSettingsContent()
    }
}
