package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.ParentUser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of the signed-in parent; mapped to [ParentUser].
 */
@Serializable
data class ParentUserDto(
    val id: String,
    val email: String,
    @SerialName("display_name") val displayName: String = "",
    val locale: String = "fr",
    val role: String = "parent",
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("created_at") val createdAt: String? = null,
) {
    fun toDomain(): ParentUser = ParentUser(
        id = id,
        email = email,
        displayName = displayName,
        locale = locale,
        role = role,
        isActive = isActive,
        createdAt = createdAt,
    )
}
