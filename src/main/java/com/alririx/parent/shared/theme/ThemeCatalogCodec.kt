/*
 * Converts a ThemeCatalog to and from JSON text through one shared Json configuration.
 */
package com.alririx.parent.shared.theme

import kotlinx.serialization.json.Json

/**
 * JSON codec for the catalog wire format.
 */
object ThemeCatalogCodec {
    private val json = Json {
        // Decoding skips unrecognised fields rather than throwing.
        ignoreUnknownKeys = true
        isLenient = true
    }

    fun decode(text: String): ThemeCatalog = json.decodeFromString(ThemeCatalog.serializer(), text)

    fun encode(catalog: ThemeCatalog): String = json.encodeToString(ThemeCatalog.serializer(), catalog)
}
