package com.alririx.parent.ui

/** True while the session is restoring or the children are still loading. */
suspend fun childrenLoading(
    loading: Boolean,
    authState: AuthUiState,
): Boolean = authState.restoring || loading
