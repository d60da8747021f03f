/*
 * Models which features a plan grants as a map from feature key to PlanFeature. isEnabled answers
 * lookups against that map, and Demo supplies a preset plan.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * Every constructor parameter has a default, so a bare instance has an empty feature map and
 * enables nothing.
 */
@Serializable
/** Droits du forfait. */
data class PlanEntitlements(
    val planId: String = "demo",
    val label: String = "Démo",
    val childrenLimit: Int? = null,
    val features: Map<String, PlanFeature> = emptyMap(),
    val validUntil: String? = null,
    val source: String = "demo",
) {
    /**
     * Missing keys give null, and null is not equal to true, so only a present and enabled feature
     * returns true.
     */
    fun isEnabled(key: String): Boolean = features[key]?.enabled == true

    /**
     * associateBy keys the thirteen listed features by their key; a repeated key would keep only
     * the last entry.
     */
    companion object {
        /** Forfait de démonstration : tout est activé. */
        val Demo = PlanEntitlements(
            planId = "family-demo",
            label = "Famille",
            childrenLimit = 5,
            features = listOf(
                PlanFeature("location", "Localisation", true),
                PlanFeature("places", "Lieux", true),
                PlanFeature("trips", "Trajets", true),
                PlanFeature("alerts", "Alertes", true),
                PlanFeature("camera", "Caméra", true),
                PlanFeature("mic", "Micro", true),
                PlanFeature("mirror", "Partage d\u2019écran", true),
                PlanFeature("protection", "Protection", true),
                PlanFeature("surveillance", "Surveillance", true),
                PlanFeature("screen_time", "Temps d'écran", true),
                PlanFeature("content", "Contenu", true),
                PlanFeature("contents", "Contenus", true),
                PlanFeature("catalog", "Catalogue", true),
            ).associateBy { it.key },
        )
    }
}
