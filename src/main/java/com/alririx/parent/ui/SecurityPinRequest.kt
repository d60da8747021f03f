/*
 * Models the four protected screen-PIN actions as one sealed type, so code that handles a request
 * can match every case exhaustively; each case carries the child and device ids.
 */
package com.alririx.parent.ui

/** A protected action on the phone's screen PIN; each needs the parent's password. */
sealed class SecurityPinRequest {
    abstract val childId: String
    abstract val deviceId: String

    /**
     * Set alone carries the new pin; Set and Mode both carry a mode string.
     */
    data class Set(override val childId: String, override val deviceId: String, val pin: String, val mode: String, val password: String) : SecurityPinRequest()
    data class Reveal(override val childId: String, override val deviceId: String, val password: String) : SecurityPinRequest()
    data class Clear(override val childId: String, override val deviceId: String, val password: String) : SecurityPinRequest()
    data class Mode(override val childId: String, override val deviceId: String, val password: String, val mode: String) : SecurityPinRequest()
}
