package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

/** The device's answer to a control of a live view: whether it applied it, and the resulting state ("on"/"off"). */
@Serializable
data class RemoteControlAckDto(
    val action: String = "",
    val applied: Boolean = false,
    val state: String = "off",
    val reason: String? = null,
)
