/*
 * Serializable body carrying refresh_token; having no default, the field must be present when
 * decoding.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    @SerialName("refresh_token") val refreshToken: String,
)
