/*
 * Turns a JSON child record with snake_case keys into the domain Child, filling defaults when
 * optional fields are absent (locale "fr", active true) and deriving the theme from the avatar id.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Child
import com.alririx.parent.shared.model.ChildTheme
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChildDto(
    val id: String,
    @SerialName("parent_id") val parentId: String? = null,
    @SerialName("display_name") val displayName: String,
    @SerialName("birth_year") val birthYear: Int? = null,
    @SerialName("avatar_id") val avatarId: String? = null,
    val locale: String = "fr",
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
) {
    /**
     * parentId, createdAt and updatedAt are not carried over; ChildTheme.fromAvatarId receives
     * avatarId as is, so it gets null when no avatar is set.
     */
    fun toDomain(): Child =
        Child(
            id = id,
            displayName = displayName,
            birthYear = birthYear,
            avatarId = avatarId,
            locale = locale,
            isActive = isActive,
            theme = ChildTheme.fromAvatarId(avatarId),
        )
}
