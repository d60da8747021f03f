/*
 * Serializable mark-read result: missing read or updated fields decode as false and zero.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class MarkReadResultDto(
    val read: Boolean = false,
    val updated: Int = 0
)
