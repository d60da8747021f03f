/*
 * Serializable record of one app's bonus time, counted in seconds, with derived helpers.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageBonusApp(
    val packageName: String,
    val label: String = "",
    val grantedSeconds: Int = 0,
    val usedSeconds: Int = 0,
    val remainingSeconds: Int = 0,
    val restrictionSeconds: Int = 0
) {
    /**
     * Only granted or restriction seconds count here; used and remaining seconds are ignored.
     */
    val hasActivity: Boolean
        get() = grantedSeconds > 0 || restrictionSeconds > 0

    val displayLabel: String
        get() = label.ifBlank { packageName }
}
