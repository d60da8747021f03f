/*
 * Serializable device PIN with a version that defaults to zero and an optional appliedAt.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DevicePinReveal(
    val pin: String,
    val pinVersion: Int = 0,
    val appliedAt: String? = null,
)
