package com.alririx.parent.ui

/** The settings' change of password: in flight, done, or the reason it failed. */
data class PasswordChangeUiState(
    val saving: Boolean = false,
    val saved: Boolean = false,
    val error: PasswordChangeError? = null,
)

/** Why the server refused a new password; each has its message in the settings. */
enum class PasswordChangeError { CURRENT, INVALID, RATE_LIMITED, NETWORK, SERVER, SESSION, UNKNOWN }
