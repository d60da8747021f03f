/*
 * Summarizes one conversation and decides whether a message belongs to it, by masked sender for
 * the unknown thread or by comparing threadNumberKey results.
 */
package com.alririx.parent.shared.model

data class SurveillanceSmsThread(
    val contactName: String,
    val address: String,
    val addressKey: String = address,
    val messages: Int,
    val incoming: Int,
    val outgoing: Int,
    val lastMessageAt: String?,
    val lastBodyPreview: String = "",
    val hasMedia: Boolean = false,
    val isUnknown: Boolean = false,
) {
    val displayName: String
        get() = contactName.trim().ifBlank { address.trim() }

    val displayAddress: String
        get() = address.trim()

    val isUnknownThread: Boolean
        get() = isUnknown

    // The unknown thread gathers all messages whose sender address is masked.
    fun contains(message: SurveillanceSmsMessage): Boolean {
        // The unknown thread never compares address keys.
        if (isUnknownThread) return message.isMasked
        // A blank addressKey falls back to address before keying.
        val key = threadNumberKey(addressKey.ifBlank { address })
        // An empty key matches no message, so messages whose address also yields an empty key are
        // not grouped here.
        if (key.isEmpty()) return false
        return threadNumberKey(message.address) == key
    }
}
