/*
 * Serializable acknowledgement of one command by its id and status; a missing duplicate field
 * decodes as false.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceCommandAck(
    val commandId: String,
    val status: String,
    val duplicate: Boolean = false,
)
