/*
 * Serializable user record; only id, email and displayName lack defaults, so decoding needs just
 * those three.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class ParentUser(
    val id: String,
    val email: String,
    val displayName: String,
    val locale: String = "fr",
    val role: String = "parent",
    val isActive: Boolean = true,
    val createdAt: String? = null
)
