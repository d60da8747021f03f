package com.alririx.parent.ui

/** Grouped failure modes for the auth surfaces. */
enum class AuthError {
    /**
     * error being nullable in AuthUiState means no case here stands for success.
     */
    INVALID_CREDENTIALS,
    EMAIL_TAKEN,
    INVALID_INPUT,
    RATE_LIMITED,
    NETWORK,
    SERVER,
    UNKNOWN,
}
