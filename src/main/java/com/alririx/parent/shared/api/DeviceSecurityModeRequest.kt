/*
 * Serializable request body pairing a security mode string with a password.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class DeviceSecurityModeRequest(
    val mode: String,
    val password: String,
)
