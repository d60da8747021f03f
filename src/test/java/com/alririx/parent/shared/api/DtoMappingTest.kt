package com.alririx.parent.shared.api

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DtoMappingTest {

    private val json = Json { ignoreUnknownKeys = true }

    private fun device(capabilities: String) =
        json.decodeFromString(DeviceDto.serializer(), """{"id":"d1","child_id":"c1"$capabilities}""").toDomain()

    @Test
    fun deviceCapabilitiesMapOnlyWhenPresentAndWellFormed() {
        val bare = device("")
        assertFalse(bare.deviceOwner)
        assertNull(bare.videoCapabilities)
        assertEquals("boot_only", bare.pinMode)

        val owner = device(""","capabilities":{"device_owner":true,"video":{"camera":{"max_width":1920},"encoder":{},"screen":{"long_side":"x"},"four_k":true}}""")
        assertTrue(owner.deviceOwner)
        val video = owner.videoCapabilities!!
        assertEquals(1920, video.cameraMaxWidth)
        assertEquals(0, video.screenLongSide)
        assertEquals("auto", video.maxCameraQuality)
        assertTrue(video.fourK)

        val partial = device(""","capabilities":{"device_owner":"yes","video":{"camera":{},"encoder":{}}}""")
        assertFalse(partial.deviceOwner)
        assertNull(partial.videoCapabilities)
    }

    @Test
    fun surveillanceAlertsAreEnabledOnlyByATrueFlagInAnObject() {
        fun enabled(alerts: String) =
            json.decodeFromString(SurveillanceSettingsDto.serializer(), """{"alerts":$alerts}""").toDomain().alertsEnabled
        assertTrue(enabled("""{"enabled":true}"""))
        assertFalse(enabled("""{"enabled":"nope"}"""))
        assertFalse(enabled("true"))
        assertFalse(enabled("null"))
    }

    @Test
    fun bootstrapKeepsSectionsAndNullLocations() {
        val bootstrap = json.decodeFromString(
            ParentBootstrapDto.serializer(),
            """{"devices":{"c1":[{"id":"d1","child_id":"c1"}]},"locations":{"d1":null}}""",
        ).toDomain(errors = mapOf("alerts" to "timeout"))
        assertEquals(listOf("d1"), bootstrap.devicesFor("c1").map { it.id })
        assertTrue(bootstrap.devicesFor("c2").isEmpty())
        assertTrue(bootstrap.locations.containsKey("d1"))
        assertNull(bootstrap.locationFor("d1"))
        assertTrue(bootstrap.sectionFailed("alerts"))
        assertNull(bootstrap.alerts)
    }
}
