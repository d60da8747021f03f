package com.alririx.parent.push

import android.net.Uri

/**
 * Reads the alert links that push notifications open, as MainActivity builds them.
 */
object ParentPushDeepLinks {
    data class Target(val alertId: String, val childId: String?, val deviceId: String?)

    /** alririx://alert/<alertId>?child=<childId>&device=<deviceId> (both optional); null for any other link. */
    fun parse(raw: String): Target? {
        val uri = Uri.parse(raw.trim())
        if (uri.scheme != "alririx" || uri.host != "alert") return null
        val alertId = uri.pathSegments.singleOrNull()?.takeIf(String::isNotBlank) ?: return null
        return Target(
            alertId = alertId,
            childId = uri.getQueryParameter("child")?.takeIf(String::isNotBlank),
            deviceId = uri.getQueryParameter("device")?.takeIf(String::isNotBlank),
        )
    }
}
