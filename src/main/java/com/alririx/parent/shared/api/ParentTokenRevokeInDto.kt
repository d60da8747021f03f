/*
 * Serializable request body naming the single token to revoke.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class ParentTokenRevokeInDto(
    val token: String,
)
