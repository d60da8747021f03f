/*
 * Serializable push-test result counts; any count missing from the input decodes as zero.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class ParentPushTestOutDto(
    val sent: Int = 0,
    val failed: Int = 0,
    val tokens: Int = 0,
)
