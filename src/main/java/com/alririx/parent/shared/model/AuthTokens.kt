/*
 * Serializable token pair with an expiry span and obtain time, both defaulting to zero.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokens(
    val accessToken: String,
    val refreshToken: String,
    val expiresInSeconds: Long = 0,
    val obtainedAtEpochSeconds: Long = 0,
)
