package com.alririx.parent.data

/**
 * Préférences UX parentales (onboarding, profil de l'enfant mémorisé…).
 */
data class ParentPrefs(
  val onboardingCompleted: Boolean = false,
  val childName: String = "",
  val childBirthYear: Int? = null,
  val childTheme: String = "aventure",
  // Appareil actif — null = aucun sélectionné.
  val activeChildId: String? = null,
  // La permission de notifications a déjà été demandée.
  val notificationsAsked: Boolean = false,
  // Rotation orbitale par appareil.
  val orbitRotations: Map<String, Float> = emptyMap(),
  // Hauteur du tiroir "point du jour" par appareil.
  val daySheetFractions: Map<String, Float> = emptyMap(),
  // Compte parental — null = pas encore créé.
  val account: ParentAccount? = null,
)
