/*
 * Serializable envelope holding an optional bootstrap payload and string-keyed error messages;
 * absent fields decode as null or empty.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class ParentBootstrapEnvelopeDto(
    val data: ParentBootstrapDto? = null,
    val errors: Map<String, String> = emptyMap(),
)
