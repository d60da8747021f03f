/*
 * Converts wire strings and avatar ids to a theme, falling back to AVENTURE when nothing matches.
 */
package com.alririx.parent.shared.model

enum class ChildTheme(val wireValue: String, val label: String) {
    CONFETTI("confetti", "Confetti"),
    AVENTURE("aventure", "Aventure");

    companion object {
        fun fromWire(value: String?): ChildTheme =
            entries.firstOrNull { it.wireValue == value } ?: AVENTURE

        fun fromAvatarId(avatarId: String?): ChildTheme {
            val normalized = avatarId?.lowercase().orEmpty()
            // Case-insensitive substring tests run in order, so "Confetti_Aventure" gives
            // CONFETTI.
            return when {
                "confetti" in normalized -> CONFETTI
                "aventure" in normalized -> AVENTURE
                else -> AVENTURE
            }
        }
    }
}
