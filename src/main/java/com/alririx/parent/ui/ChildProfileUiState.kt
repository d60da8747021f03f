/*
 * Holds UI state for three separate child-profile actions (save, PIN save and delete), each
 * tracking progress, an error and completion.
 */
package com.alririx.parent.ui

data class ChildProfileUiState(
    val saving: Boolean = false,
    val error: ChildActionError? = null,
    val saved: Boolean = false,
    val pinSaving: Boolean = false,
    val pinError: ChildActionError? = null,
    val pinSaved: Boolean = false,
    val deleting: Boolean = false,
    val deleteError: ChildActionError? = null,
    val deleted: Boolean = false,
)
