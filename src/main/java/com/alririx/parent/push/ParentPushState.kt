package com.alririx.parent.push

/**
 * What ParentPushManager knows about push: its status, whether the server offers Android push,
 * and the message of the last failure.
 */
data class ParentPushState(
    val status: ParentPushStatus,
    val androidPushAvailable: Boolean = false,
    val error: String? = null,
)
