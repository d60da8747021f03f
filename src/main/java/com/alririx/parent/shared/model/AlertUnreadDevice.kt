/*
 * Carries one device's unread alert count; the child id may be null.
 */
package com.alririx.parent.shared.model

data class AlertUnreadDevice(
    val deviceId: String,
    val childId: String? = null,
    val deviceName: String = "",
    val count: Int = 0,
)
