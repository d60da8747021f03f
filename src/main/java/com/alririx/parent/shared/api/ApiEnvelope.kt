/*
 * Generic serializable wrapper pairing an optional payload with optional metadata; absent fields
 * decode as null.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvelope<T>(
    val data: T? = null,
    val meta: MetaDto? = null,
)
