package com.alririx.parent.ui

/** State for Add Child create flow. */
data class AddChildUiState(
    val saving: Boolean = false,
    val error: ChildActionError? = null,
    /** Set after create succeeds. */
    val createdChildId: String? = null,
)
