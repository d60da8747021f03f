/*
 * Serializable pair of push flags; each is false when absent from input.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class PushCapabilities(
    val webPush: Boolean = false,
    val androidPush: Boolean = false,
)
