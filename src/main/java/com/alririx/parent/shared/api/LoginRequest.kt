/*
 * Serializable login body whose email and password keys match the property names.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
