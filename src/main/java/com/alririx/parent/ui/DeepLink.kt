package com.alririx.parent.ui

/**
 * A notification deep-link request. [nonce] tells repeated requests for the *same* target apart,
 * since a data class compares by value and would otherwise treat them as equal.
 */
data class DeepLink(
    val view: String?,
    val nonce: Long,
    val alertId: String? = null,
    val childId: String? = null,
    val deviceId: String? = null,
)
