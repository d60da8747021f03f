/*
 * Serializable record of one device command, whose derived flags classify it by exact status
 * string and, for grant_time commands, by mode.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceCommandSummary(
    val id: String,
    val command: String,
    val status: String,
    val error: String? = null,
    val createdAt: String? = null,
    val deliveredAt: String? = null,
    val completedAt: String? = null,
    val minutes: Int? = null,
    val packageName: String? = null,
    /** 'bonus' (default) or 'restriction'. Applies only to grant_time. */
    val mode: String = "bonus",
) {
    /**
     * Matching is exact and case-sensitive, so any other status string leaves all four status
     * flags false.
     */
    val isPending: Boolean get() = status == "pending"
    val isDone: Boolean get() = status == "done"
    val isFailed: Boolean get() = status == "failed"
    val isCancelled: Boolean get() = status == "cancelled"
    /**
     * Any mode other than "restriction" counts as bonus. Both flags are false for commands other
     * than grant_time.
     */
    val isBonus: Boolean get() = command == "grant_time" && mode != "restriction"
    val isRestriction: Boolean get() = command == "grant_time" && mode == "restriction"
}
