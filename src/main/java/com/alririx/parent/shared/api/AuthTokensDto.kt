package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.AuthTokens
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer of login, register and refresh. The user is sent by login and register only.
 */
@Serializable
data class AuthTokensDto(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_in") val expiresIn: Long = 0,
    val user: ParentUserDto? = null,
) {
    /** The moment the tokens were obtained is the client's clock, in seconds. */
    fun toDomain(nowEpochSeconds: Long): AuthTokens = AuthTokens(
        accessToken = accessToken,
        refreshToken = refreshToken,
        expiresInSeconds = expiresIn,
        obtainedAtEpochSeconds = nowEpochSeconds,
    )
}
