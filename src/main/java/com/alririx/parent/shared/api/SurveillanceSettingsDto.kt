package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.SurveillanceSettings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

// Every field has a default. `alerts` is `{enabled,...}`.
@Serializable
data class SurveillanceSettingsDto(
    val tier: String = "off",
    val modules: Map<String, Boolean> = emptyMap(),
    val sources: Map<String, Boolean> = emptyMap(),
    val alerts: JsonElement? = null, // {enabled:Boolean, ...}
    val keywords: List<String> = emptyList(),
    @SerialName("retention_days") val retentionDays: Int = 90,
    @SerialName("allowed_modules") val allowedModules: List<String> = emptyList(),
    val categories: List<String> = emptyList(),
    @SerialName("keyword_categories") val keywordCategories: List<String> = emptyList(),
) {
    /**
     * alertsEnabled comes out true for {"enabled":true}; a null alerts, a non-object, a missing
     * key or a primitive such as 1 gives false.
     */
    fun toDomain(): SurveillanceSettings = SurveillanceSettings(
        tier = tier, modules = modules, sources = sources, retentionDays = retentionDays,
        allowedModules = allowedModules, categories = categories, keywordCategories = keywordCategories,
        keywords = keywords,
        alertsEnabled = (alerts as? JsonObject)?.get("enabled")?.jsonPrimitive?.booleanOrNull == true,
    )
}
