/*
 * Creates the first child during onboarding only when a signed-in account has none, caching the
 * loaded child list; otherwise it selects the first existing child, then records completion in
 * preferences and clears the onboarding state.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.api.CreateChildRequest

internal suspend fun ParentViewModel.completeOnboardingFlow(
  name: String,
  birthYear: Int?,
  themeId: String,
  locale: String,
) {
  _onboarding.value = OnboardingUiState(saving = true)
  val result = runCatching {
    // With no user this yields null, which takes the existing-account branch below rather than the
    // error state.
    if (_auth.value.user == null) return@runCatching null
    val children = _serverChildren.value ?: run {
      // A failed device fetch yields an empty list, so that child is kept with a null device.
      val loaded = api.children().map { child ->
        val devices = runCatching { api.devices(child.id) }
          .getOrDefault(emptyList())
        val device = devices.firstOrNull { it.isActive } ?: devices.firstOrNull()
        toDemoChild(child, device)
      }
      _serverChildren.value = loaded
      _childrenError.value = false
      loaded
    }
    if (children.isNotEmpty()) return@runCatching null
    api.createChild(CreateChildRequest(name, birthYear, themeId, locale))
  }
  if (result.isFailure) {
    _onboarding.value = OnboardingUiState(error = true)
    return
  }
  val child = result.getOrNull()
  if (child == null) {
    preferences.completeOnboardingForExistingAccount()
    val existing = _serverChildren.value?.firstOrNull()
    existing?.let {
      _activeChildId.value = it.id
      preferences.setActiveChild(it.id)
    }
  } else {
    preferences.completeOnboarding(name, birthYear, themeId)
    refreshChildrenNow()
    // Falls back to a single-entry list only when the refresh left no cached children.
    if (_serverChildren.value == null) {
      _serverChildren.value = listOf(toDemoChild(child, device = null))
      _childrenError.value = false
    }
    _activeChildId.value = child.id
    preferences.setActiveChild(child.id)
  }
  _overview.value = false
  _onboarding.value = OnboardingUiState()
}
