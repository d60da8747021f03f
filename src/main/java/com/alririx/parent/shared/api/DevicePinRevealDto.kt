/*
 * Holds a serializable PIN reveal payload whose snake_case keys pin_version and applied_at map to
 * Kotlin properties.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DevicePinReveal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DevicePinRevealDto(
    val pin: String,
    @SerialName("pin_version") val pinVersion: Int = 0,
    @SerialName("applied_at") val appliedAt: String? = null,
) {
    /**
     * Passes the fields in order, so a missing version becomes 0 and a missing timestamp null.
     */
    fun toDomain(): DevicePinReveal = DevicePinReveal(pin, pinVersion, appliedAt)
}
