/*
 * Describes the selectable languages and a default tag; lookups count only enabled entries, and
 * omitted fields fall back to the built-in four-language list.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Versioned language catalog with a built-in fallback list.
 */
@Serializable
data class LanguageCatalog(
    val version: Int = 1,
    val defaultTag: String = "fr",
    val languages: List<LanguageOption> = FallbackLanguages,
) {
    /**
     * Rebuilt on every call; a listed but disabled tag is absent, so isSupported returns false for
     * it.
     */
    fun supportedTags(): Set<String> =
        languages.filter { it.enabled }.map { it.tag }.toSet()

    fun isSupported(tag: String): Boolean = tag in supportedTags()

    /**
     * The first enabled match wins, so with duplicate tags the earliest enabled one is returned;
     * null if none.
     */
    fun option(tag: String): LanguageOption? =
        languages.firstOrNull { it.tag == tag && it.enabled }

    companion object {
        val FallbackLanguages = listOf(
            LanguageOption(tag = "fr", nativeName = "Français", englishName = "French"),
            LanguageOption(tag = "en", nativeName = "English", englishName = "English"),
            LanguageOption(tag = "ar", nativeName = "العربية", englishName = "Arabic", direction = "rtl"),
            LanguageOption(tag = "ary", nativeName = "تونسي", englishName = "Tunisian Derja", direction = "rtl"),
        )

        val Fallback = LanguageCatalog(
            version = 1,
            defaultTag = "fr",
            languages = FallbackLanguages,
        )
    }
}
