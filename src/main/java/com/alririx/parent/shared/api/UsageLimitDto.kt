/*
 * Decodes a per-package daily limit from JSON and copies each field unchanged into UsageLimit.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageLimit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only package_name and daily_minutes are required; an absent message defaults to an empty string
 * and an absent enabled to true.
 */
@Serializable
data class UsageLimitDto(
    @SerialName("package_name") val packageName: String,
    @SerialName("daily_minutes") val dailyMinutes: Int,
    val message: String = "",
    val enabled: Boolean = true,
) {
    fun toDomain() = UsageLimit(packageName, dailyMinutes, message, enabled)
}
