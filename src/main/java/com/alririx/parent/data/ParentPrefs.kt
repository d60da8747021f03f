package com.alririx.parent.data

/**
 * Parent UX preferences (onboarding, remembered child profile…).
 */
data class ParentPrefs(
  val onboardingCompleted: Boolean = false,
  val childName: String = "",
  val childBirthYear: Int? = null,
  val childTheme: String = "aventure",
  // Active device — null = none selected.
  val activeChildId: String? = null,
  // The notification permission has already been requested.
  val notificationsAsked: Boolean = false,
  // Orbit rotation per device.
  val orbitRotations: Map<String, Float> = emptyMap(),
  // Height of the "day summary" drawer per device.
  val daySheetFractions: Map<String, Float> = emptyMap(),
  // Parent account — null = not created yet.
  val account: ParentAccount? = null,
)
