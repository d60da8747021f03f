package com.alririx.parent.ui

import com.alririx.parent.shared.model.ParentUser

/**
 * restoring defaults to true, so a fresh state counts as mid-restore while user is still null.
 */
data class AuthUiState(
    val user: ParentUser? = null,
    /** Session restore in progress. */
    val restoring: Boolean = true,
    /** Register / login in flight. */
    val loading: Boolean = false,
    val error: AuthError? = null,
    /** A stored session is present; distinct from being fully signed in via [user]. */
    val hasSession: Boolean = false,
    /** Restore found a saved session but it could not be renewed. */
    val sessionExpired: Boolean = false,
)
