/*
 * Renders the child's nickname and birth-year form as one card in a lazy list. The item class
 * holds the caller's form states, UI state and view model. Its invoke wraps a private ColumnScope
 * content function in a MascotCard, and that function passes everything unchanged to
 * ChildSettingsFormContent. Text and error flags are caller-owned MutableState, so edits and
 * validation results made inside the form stay visible to whoever built the item.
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

/** List item wrapping the nickname and birth year section in a card. */
internal class ChildSettingsNameCardItem(
    private val tokens: ThemeTokens,
    private val name: MutableState<String>,
    private val nameError: MutableState<Boolean>,
    private val uiState: State<ChildProfileUiState>,
    private val viewModel: ParentViewModel,
    private val birthYear: MutableState<String>,
    private val birthYearError: MutableState<Boolean>,
    private val child: DemoChild,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // MascotCard's content lambda supplies the ColumnScope receiver that the private content
        // extension needs.
        MascotCard {
            ChildSettingsNameCardContent(tokens = tokens, name = name, nameError = nameError, uiState = uiState, viewModel = viewModel, birthYear = birthYear, birthYearError = birthYearError, child = child)
        }
    }
}

@Composable
private fun ColumnScope.ChildSettingsNameCardContent(
    tokens: ThemeTokens,
    name: MutableState<String>,
    nameError: MutableState<Boolean>,
    uiState: State<ChildProfileUiState>,
    viewModel: ParentViewModel,
    birthYear: MutableState<String>,
    birthYearError: MutableState<Boolean>,
    child: DemoChild,
) {
    // Arguments are positional, so their order must match ChildSettingsFormContent's parameters;
    // tokens moves from first here to last.
    ChildSettingsFormContent(child, name, nameError, birthYear, birthYearError, uiState, viewModel, tokens)
}
