/*
 * Serializable daily usage: a date string, total seconds and per-app entries.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class UsageDay(
    val date: String,
    val totalSeconds: Int = 0,
    val apps: List<UsageApp> = emptyList()
)
