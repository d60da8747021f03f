/*
 * Serializable payload holding one action string, sent as a JSON field named action.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class RemoteControlRequest(
    val action: String,
)
