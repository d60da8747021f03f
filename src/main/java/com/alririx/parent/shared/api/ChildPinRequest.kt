/*
 * Serializes a single new PIN string under the JSON key new_pin.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChildPinRequest(
    @SerialName("new_pin") val newPin: String,
)
