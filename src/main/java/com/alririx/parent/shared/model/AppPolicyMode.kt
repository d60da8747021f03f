package com.alririx.parent.shared.model

/**
 * Kiosk policy per device.
 *
 * - [ALLOWLIST]: only the checked apps run.
 * - [BLOCKLIST]: every app can run except the checked ones.
 *
 * Unknown values are read as [ALLOWLIST].
 */
enum class AppPolicyMode(val wireValue: String) {
    ALLOWLIST("allowlist"),
    BLOCKLIST("blocklist"),
    ;

    val allowsByDefault: Boolean
        get() = this == BLOCKLIST

    companion object {
        fun fromWire(value: String?): AppPolicyMode =
            entries.firstOrNull { it.wireValue == value } ?: ALLOWLIST
    }
}
