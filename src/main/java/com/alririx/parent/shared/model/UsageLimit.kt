package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/** Daily usage limit for a single app, identified by its package name. */
@Serializable
data class UsageLimit(
    val packageName: String,
    val dailyMinutes: Int,
    val message: String = "",
    val enabled: Boolean = true,
)
