/*
 * Holds one page of DeviceLocation items; the defaults describe a last page with no cursor.
 */
package com.alririx.parent.shared.model

data class LocationPage(
    val items: List<DeviceLocation>,
    val nextCursor: String? = null,
    val hasMore: Boolean = false
)
