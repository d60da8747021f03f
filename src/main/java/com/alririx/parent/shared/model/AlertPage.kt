/*
 * Holds one batch of alerts; the defaults describe a last page with no cursor.
 */
package com.alririx.parent.shared.model

data class AlertPage(
    val items: List<Alert>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
