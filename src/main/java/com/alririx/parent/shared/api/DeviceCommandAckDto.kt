/*
 * Decodes a command ACK from JSON, where an absent duplicate flag becomes false, and maps it to
 * the domain type.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceCommandAck
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire ACK body for a command. */
@Serializable
data class DeviceCommandAckDto(
    @SerialName("command_id") val commandId: String,
    val status: String,
    val duplicate: Boolean = false,
) {
    /**
     * Fields are copied positionally, and status passes through as the raw string.
     */
    fun toDomain(): DeviceCommandAck =
        DeviceCommandAck(commandId, status, duplicate)
}
