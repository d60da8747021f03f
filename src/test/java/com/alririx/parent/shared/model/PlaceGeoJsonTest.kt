/*
 * Decodes a GeoJSON feature collection into places and checks which features are dropped and how
 * the properties fill in the place fields.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaceGeoJsonTest {

    /**
     * Builds one Point feature as JSON text. A null id omits the feature-level id.
     */
    private fun feature(id: String?, coordinates: String, properties: String = "{}") =
        """{"type":"Feature"${id?.let { ",\"id\":\"$it\"" } ?: ""},"geometry":{"type":"Point","coordinates":$coordinates},"properties":$properties}"""

    @Test
    fun featuresBecomePlacesAndBadOnesAreDropped() {
        val text = """{"type":"FeatureCollection","features":[
            ${feature("f1", "[10.18, 36.8]", """{"id":"p1","name":"Parc","category":"park","is_verified":true,"website_url":"http://parc.example"}""")},
            ${feature("f2", "[10.0, 36.0]")},
            ${feature(null, "[10.0, 36.0]", """{"name":"Sans id"}""")},
            ${feature("f4", "[10.0]")},
            ${feature("f5", "[200.0, 36.0]")},
            ${feature("f6", "[10.0, 91.0]")}
        ]}"""
        val places = Json { ignoreUnknownKeys = true }.decodeFromString(PlaceFeatureCollection.serializer(), text).toPlaces()

        // The id in the properties wins over the feature id. A feature with no id at all, one with
        // a single coordinate, and ones with longitude over 180 or latitude over 90 are dropped.
        // GeoJSON lists longitude first.
        assertEquals(listOf("p1", "f2"), places.map { it.id })
        val park = places[0]
        assertEquals(36.8, park.latitude, 0.0)
        assertEquals(10.18, park.longitude, 0.0)
        assertTrue(park.isVerified)
        assertEquals("http://parc.example", park.websiteLink)
        // A blank category maps to the other group. A feature without properties gets the default
        // name and the other category.
        assertEquals(PlaceCategoryGroup.OTHER, placeCategoryGroupOf("  "))
        assertEquals("Lieu", places[1].name)
        assertEquals("other", places[1].category)
    }
}
