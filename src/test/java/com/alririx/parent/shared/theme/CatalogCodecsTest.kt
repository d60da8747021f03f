/*
 * Checks the theme and language catalog codecs. Theme catalogs decode leniently about extra keys
 * but strictly about missing tokens or themes. Language catalogs fall back to a built-in catalog
 * and hide disabled languages. Both round-trip through encode and decode.
 */
package com.alririx.parent.shared.theme

import com.alririx.parent.shared.model.LanguageCatalog
import com.alririx.parent.shared.model.LanguageCatalogCodec
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogCodecsTest {

    /**
     * Every colour token a theme must carry.
     */
    private val tokenNames = listOf(
        "background", "surface", "surfaceElevated", "primary", "onPrimary", "secondary", "accent",
        "textPrimary", "textSecondary", "outline", "success", "warning", "danger", "mapBackground", "mapRoad",
        "mapWater", "mapPark", "mapBlock", "orbitSurface", "orbitBorder", "sheetSurface", "navSurface", "scrim",
        "blobSun", "blobSky", "blobRose", "blobMint", "blobLilac", "blobPeach",
    )

    /**
     * Builds one theme object with id, label, a flag and each token set to the same colour,
     * leaving out the token named by skip.
     */
    private fun theme(id: String, skip: String? = null): String =
        (listOf("\"id\":\"$id\"", "\"label\":\"$id\"", "\"sparkle\":true") +
            tokenNames.filter { it != skip }.map { "\"$it\":\"#112233\"" }).joinToString(",", "{", "}")

    @Test
    fun themeCatalogDecodesLenientlyAndRoundTrips() {
        // The unknown top-level key is ignored, and the missing version decodes as 1. Encoding and
        // then decoding gives an equal catalog.
        val catalog = ThemeCatalogCodec.decode("""{"themes":{"aventure":${theme("aventure")}},"extra":1}""")
        assertEquals(1, catalog.version)
        val tokens = catalog.themes.getValue("aventure")
        assertEquals("#112233", tokens.blobPeach)
        assertEquals(catalog, ThemeCatalogCodec.decode(ThemeCatalogCodec.encode(catalog)))
    }

    @Test
    fun themeCatalogRejectsAMissingTokenOrMissingThemes() {
        // A theme lacking one token, or a catalog with no themes, throws SerializationException
        // instead of filling in defaults.
        assertThrows(SerializationException::class.java) {
            ThemeCatalogCodec.decode("""{"themes":{"aventure":${theme("aventure", skip = "danger")}}}""")
        }
        assertThrows(SerializationException::class.java) { ThemeCatalogCodec.decode("""{"version":2}""") }
    }

    @Test
    fun languageCatalogFallsBackAndSkipsDisabledLanguages() {
        // A document with none of the known fields decodes to the fallback catalog, which supports
        // the ary tag.
        val empty = LanguageCatalogCodec.decode("""{"unknown":"x"}""")
        assertEquals(LanguageCatalog.Fallback, empty)
        assertTrue(empty.isSupported("ary"))

        val catalog = LanguageCatalogCodec.decode(
            """{"defaultTag":"en","languages":[
                {"tag":"fr","nativeName":"Français","englishName":"French","enabled":false},
                {"tag":"en","nativeName":"English","englishName":"English"}]}""",
        )
        // A disabled language is neither returned by option nor listed among the supported tags.
        assertEquals("en", catalog.defaultTag)
        assertNull(catalog.option("fr"))
        assertEquals(setOf("en"), catalog.supportedTags())
        assertEquals(catalog, LanguageCatalogCodec.decode(LanguageCatalogCodec.encode(catalog)))
    }
}
