/*
 * Serializable weekly usage summary; totals and averages in seconds default to zero when absent.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageWeek(
    val start: String,
    val end: String,
    val totalSeconds: Int = 0,
    val averageSeconds: Int = 0,
)
