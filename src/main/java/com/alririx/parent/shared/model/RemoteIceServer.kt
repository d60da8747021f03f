/*
 * Holds server URLs, all required, plus an optional username and credential.
 */
package com.alririx.parent.shared.model

data class RemoteIceServer(
    val urls: List<String>,
    val username: String?,
    val credential: String?,
)
