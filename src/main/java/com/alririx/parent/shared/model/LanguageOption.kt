/*
 * Describes one selectable language; isRtl is true only when direction equals "rtl" ignoring case,
 * so any other value reads as left-to-right.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class LanguageOption(
    val tag: String,
    val nativeName: String,
    val englishName: String? = null,
    val direction: String = "ltr",
    val enabled: Boolean = true,
) {
    val isRtl: Boolean
        get() = direction.equals("rtl", ignoreCase = true)
}
