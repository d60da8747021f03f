/*
 * Tracks onboarding saving and failure as two flags, both false by default.
 */
package com.alririx.parent.ui

data class OnboardingUiState(
    val saving: Boolean = false,
    val error: Boolean = false,
)
