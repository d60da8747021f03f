/*
 * Monitoring configuration: tier, module and source switches, keyword lists and retention, with
 * computed views of what is on.
 */
package com.alririx.parent.shared.model

data class SurveillanceSettings(
    val tier: String,
    val modules: Map<String, Boolean>,
    val sources: Map<String, Boolean>,
    val retentionDays: Int,
    val allowedModules: List<String>,
    val categories: List<String>,
    val keywordCategories: List<String>,
    val keywords: List<String>,
    val alertsEnabled: Boolean = false,
) {
    /**
     * Any tier other than "off" counts as enabled.
     */
    val enabled: Boolean get() = tier != "off"
    // Switched-on modules, sorted; an empty allowedModules list allows every module.
    val activeModules: List<String> get() = modules.filterValues { it }.keys.filter { allowedModules.isEmpty() || it in allowedModules }.sorted()
    val hasActiveModule: Boolean get() = activeModules.isNotEmpty()
    /**
     * Sources absent from the map count as disabled, same as false.
     */
    fun sourceEnabled(key: String): Boolean = sources[key] == true
}
