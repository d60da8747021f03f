package com.alririx.parent.shared.model

/**
 * Editable state of an app for the "Allowed apps" screen.
 *
 * Combines two decisions: [allowed] (does it run on the device?) and
 * [kioskVisible] (does it appear in the child's launcher?).
 */
data class AppRuleState(
    val allowed: Boolean,
    val kioskVisible: Boolean = false,
) {
    /** The app runs and is also shown in the launcher. */
    val inKiosk: Boolean
        get() = allowed && kioskVisible
}
