/*
 * Registration payload for kotlinx serialization; displayName is written as display_name, and
 * locale defaults to "fr" when omitted.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val email: String,
    val password: String,
    @SerialName("display_name") val displayName: String,
    val locale: String = "fr",
)
