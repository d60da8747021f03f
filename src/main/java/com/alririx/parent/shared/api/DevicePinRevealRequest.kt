/*
 * Serializable payload carrying a single password field under the JSON key password.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class DevicePinRevealRequest(val password: String)
