/*
 * Holds one day's usage and limit figures as a serializable data class; only date is required, and
 * other missing fields decode to their defaults.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Both nullable remaining counts default to null rather than zero, so an absent value stays
 * distinct from none left.
 */
@Serializable
data class UsageToday(
    val date: String,
    val totalSeconds: Int = 0,
    val limitMinutes: Int = 0,
    val remainingSeconds: Int? = null,
    val enabled: Boolean = false,
    val bonusGrantedSeconds: Int = 0,
    val bonusUsedSeconds: Int = 0,
    val bonusRemainingSeconds: Int = 0,
    val restrictionSeconds: Int = 0,
    val totalRemainingSeconds: Int? = null
)
