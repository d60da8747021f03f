/*
 * Converts LanguageCatalog to and from JSON; decoding ignores unknown keys, accepts lenient
 * syntax, and fills absent fields from the class defaults.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.json.Json

object LanguageCatalogCodec {
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    fun decode(text: String): LanguageCatalog = json.decodeFromString<LanguageCatalog>(text)

    fun encode(catalog: LanguageCatalog): String = json.encodeToString(LanguageCatalog.serializer(), catalog)
}
