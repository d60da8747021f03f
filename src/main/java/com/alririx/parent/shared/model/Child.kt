/*
 * Serializable child profile whose theme defaults to one derived from avatarId; a null avatarId
 * gives AVENTURE.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class Child(
    val id: String,
    val displayName: String,
    val birthYear: Int? = null,
    val avatarId: String? = null,
    val locale: String = "fr",
    val isActive: Boolean = true,
    val theme: ChildTheme = ChildTheme.fromAvatarId(avatarId),
)
