/*
 * State for a pairing code request: loading flag, optional code, expiry text and typed error.
 */
package com.alririx.parent.ui

data class PairingUiState(
    val loading: Boolean = false,
    val code: String? = null,
    val expiresAt: String? = null,
    val error: ChildActionError? = null,
)
