/*
 * Serializable token-revocation result; a missing revoked field decodes as false.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class ParentTokenRevokeOutDto(val revoked: Boolean = false)
