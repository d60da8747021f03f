package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageApp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * package_name has no default, so decoding fails without it, while label and foreground_seconds
 * fall back to empty and 0.
 */
@Serializable
data class UsageAppDto(
    @SerialName("package_name") val packageName: String,
    val label: String = "",
    @SerialName("foreground_seconds") val foregroundSeconds: Int = 0,
) {
    fun toDomain() = UsageApp(packageName, label, foregroundSeconds)
}
