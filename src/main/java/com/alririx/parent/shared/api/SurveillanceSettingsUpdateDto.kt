/*
 * Describes a partial change to surveillance settings as a serializable object whose fields are
 * all optional.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Each field defaults to null; retentionDays maps to the JSON key retention_days.
 */
@Serializable
data class SurveillanceSettingsUpdateDto(
    val modules: Map<String, Boolean>? = null,
    val sources: Map<String, Boolean>? = null,
    val alerts: JsonObject? = null,
    val keywords: List<String>? = null,
    @SerialName("retention_days") val retentionDays: Int? = null,
)
