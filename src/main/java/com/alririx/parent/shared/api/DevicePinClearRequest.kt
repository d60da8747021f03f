/*
 * Serializable request body that holds only a password string, like the release request.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class DevicePinClearRequest(
    val password: String,
)
