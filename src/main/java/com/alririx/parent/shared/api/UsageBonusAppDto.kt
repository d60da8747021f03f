/*
 * Maps one app's usage-bonus record from its snake_case JSON form onto the domain UsageBonusApp,
 * field for field.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.UsageBonusApp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only package_name must be present when decoding; a missing label becomes empty and missing
 * second counts become 0.
 */
@Serializable
data class UsageBonusAppDto(
    @SerialName("package_name") val packageName: String,
    val label: String = "",
    @SerialName("granted_seconds") val grantedSeconds: Int = 0,
    @SerialName("used_seconds") val usedSeconds: Int = 0,
    @SerialName("remaining_seconds") val remainingSeconds: Int = 0,
    @SerialName("restriction_seconds") val restrictionSeconds: Int = 0,
) {
    /**
     * remainingSeconds is copied as sent, not recomputed from granted and used seconds.
     */
    fun toDomain(): UsageBonusApp = UsageBonusApp(
        packageName = packageName,
        label = label,
        grantedSeconds = grantedSeconds,
        usedSeconds = usedSeconds,
        remainingSeconds = remainingSeconds,
        restrictionSeconds = restrictionSeconds,
    )
}
