package com.alririx.parent.shared.model

/**
 * Política kiosko por dispositivo.
 *
 * - [ALLOWLIST]: sólo se ejecutan las apps marcadas.
 * - [BLOCKLIST]: todas las apps son ejecutables salvo las marcadas.
 *
 * Valores desconocidos se interpretan como [ALLOWLIST].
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
