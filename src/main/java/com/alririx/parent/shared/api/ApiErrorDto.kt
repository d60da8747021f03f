/*
 * Serializable error body keeping detail as raw JSON of any shape, null when absent.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ApiErrorDto(
    val detail: JsonElement? = null,
)
