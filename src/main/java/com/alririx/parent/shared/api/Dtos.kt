/*
 * Turns server JSON into a device video-capabilities model, and turns client alert-settings and
 * geofence models into request bodies. Capability parsing reads three nested sections plus two
 * top-level keys through small lookup helpers. These helpers yield null for absent or mistyped
 * values, so each field falls back to a default. Geofence drafts go out either as a typed create
 * DTO or as a hand-built JSON object for updates, and both copy schedules one for one in list
 * order. None of these functions keep state.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.AlertSettings
import com.alririx.parent.shared.model.DeviceVideoCapabilities
import com.alririx.parent.shared.model.GeofenceDraft
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

// ──────── Device video capabilities ────────

/**
 * Read the device's video capabilities. Returns null unless the "camera", "encoder"
 * and "screen" sections are all present; missing values fall back to 0, false or "auto".
 */
internal fun JsonObject.toDeviceVideoCapabilities(): DeviceVideoCapabilities? {
    // A missing section stops the whole parse with null, but a section that is present and is not
    // a JSON object makes jsonObject throw instead.
    val camera = this["camera"]?.jsonObject ?: return null
    val encoder = this["encoder"]?.jsonObject ?: return null
    val screen = this["screen"]?.jsonObject ?: return null
    // Arguments are positional, so their order must match the constructor. The last two keys are
    // read from the top level, not from a section. For example, an empty camera object still
    // yields camera widths of 0, and a missing quality becomes "auto".
    return DeviceVideoCapabilities(
        camera.videoInt("max_width") ?: 0,
        camera.videoInt("max_height") ?: 0,
        camera.videoInt("max_fps") ?: 0,
        camera.videoBoolean("supports_720p") ?: false,
        camera.videoBoolean("supports_1080p") ?: false,
        camera.videoBoolean("supports_4k") ?: false,
        encoder.videoInt("max_width") ?: 0,
        encoder.videoInt("max_height") ?: 0,
        encoder.videoBoolean("supports_720p") ?: false,
        encoder.videoBoolean("supports_1080p") ?: false,
        encoder.videoBoolean("supports_4k") ?: false,
        screen.videoInt("short_side") ?: 0,
        screen.videoInt("long_side") ?: 0,
        screen.videoInt("max_capture_long_side") ?: 0,
        videoString("max_camera_quality") ?: "auto",
        videoBoolean("four_k") ?: false,
    )
}

/**
 * A JSON null or a non-integer primitive gives null, while an object or array under the key throws
 * from jsonPrimitive.
 */
private fun JsonObject.videoInt(key: String): Int? = this[key]?.jsonPrimitive?.intOrNull

private fun JsonObject.videoBoolean(key: String): Boolean? = this[key]?.jsonPrimitive?.booleanOrNull

private fun JsonObject.videoString(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

// ──────── Alert settings ────────

/** Map the client model onto the alert-settings update body. */
fun AlertSettings.toUpdateDto(): AlertSettingsUpdateDto = AlertSettingsUpdateDto(
    lateArrivalEnabled = lateArrivalEnabled,
    noNewsEnabled = noNewsEnabled,
    noNewsMinutes = noNewsMinutes,
    lowBatteryEnabled = lowBatteryEnabled,
    lowBatteryPct = lowBatteryPct,
    routeDeviationEnabled = routeDeviationEnabled,
    lateArrivalGraceMinutes = lateArrivalGraceMinutes,
    appChangesEnabled = appChangesEnabled,
)

// ──────── Geofences ────────

/** Map the editor draft to the create body. */
fun GeofenceDraft.toCreateDto(): GeofenceCreateDto = GeofenceCreateDto(
    name = name,
    latitude = latitude,
    longitude = longitude,
    radiusM = radiusM,
    notifyOnEnter = notifyOnEnter,
    notifyOnExit = notifyOnExit,
    schedules = schedules.map {
        GeofenceScheduleDto(
            dayOfWeek = it.dayOfWeek,
            start = it.start,
            end = it.end,
            arrivalExpectedAt = it.arrivalExpectedAt,
            enabled = it.enabled,
        )
    },
    isActive = isActive,
)

/** Serialize a geofence draft into a JSON object for the update call. */
fun GeofenceDraft.toUpdateJson(): kotlinx.serialization.json.JsonObject =
    kotlinx.serialization.json.buildJsonObject {
        put("name", name)
        // The shape is always sent as "circle", described only by the centre and radius below.
        put("kind", "circle")
        put("latitude", latitude)
        put("longitude", longitude)
        put("radius_m", radiusM)
        put("notify_on_enter", notifyOnEnter)
        put("notify_on_exit", notifyOnExit)
        put("schedules", kotlinx.serialization.json.buildJsonArray {
            for (s in schedules) {
                add(kotlinx.serialization.json.buildJsonObject {
                    put("day_of_week", s.dayOfWeek)
                    put("start", s.start)
                    put("end", s.end)
                    // A missing expected arrival is sent as an explicit JSON null, so every
                    // schedule object carries this key.
                    put("arrival_expected_at", s.arrivalExpectedAt?.let { kotlinx.serialization.json.JsonPrimitive(it) } ?: kotlinx.serialization.json.JsonNull)
                    put("enabled", s.enabled)
                })
            }
        })
        // The timezone is a fixed value, not taken from the draft.
        put("timezone", "Africa/Tunis")
        put("is_active", isActive)
    }
