package com.alririx.parent.push

enum class ParentPushStatus {
    /** Push can be registered (or the server's capabilities are not known yet). */
    READY,

    /** This build has push turned off. */
    DISABLED,

    /** The last capability check, token fetch or registration failed; the state's error says why. */
    ERROR,

    /** The server does not offer Android push. */
    SERVER_OFF,

    /** The token is registered with the server. */
    REGISTERED,
}
