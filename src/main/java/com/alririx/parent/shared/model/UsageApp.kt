package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * One row of app usage. `packageName` is required; `label` and `foregroundSeconds`
 * fall back to their defaults when absent.
 */
@Serializable
data class UsageApp(
    val packageName: String,
    val label: String = "",
    val foregroundSeconds: Int = 0,
)
