package com.alririx.parent.media

/** Where a live view stands, from the request to its end. */
enum class RemoteMediaState {
    IDLE,
    REQUESTING,
    PENDING,
    CONNECTING,
    LIVE,
    ENDED,
    ERROR,
    CONSENT_REFUSED,
    CONSENT_TIMEOUT,
    PROJECTION_STOPPED,
}
