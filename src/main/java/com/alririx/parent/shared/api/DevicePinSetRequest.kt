/*
 * Serializable payload pairing a PIN with a password; mode defaults to boot_only when omitted.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class DevicePinSetRequest(val pin: String, val password: String, val mode: String = "boot_only")
