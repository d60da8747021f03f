/*
 * The three points at which onboarding can begin.
 */
package com.alririx.parent.ui.screens

internal enum class OnboardingEntry {
    ROLE,

    PARENT,

    CHILD_INSTALL,
}
