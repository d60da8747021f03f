/*
 * Serializable token registration result that defaults to not registered with a null updatedAt.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class ParentPushTokenResult(
    val registered: Boolean = false,
    val updatedAt: String? = null
)
