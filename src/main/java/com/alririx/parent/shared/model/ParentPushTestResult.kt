/*
 * Serializable push test counts for sent, failed and tokens, each defaulting to zero when absent.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class ParentPushTestResult(
    val sent: Int = 0,
    val failed: Int = 0,
    val tokens: Int = 0
)
