package com.alririx.parent.shared.model

/** Builds the state from the "In the kiosk" check. */
fun appRuleState(inKiosk: Boolean): AppRuleState =
    AppRuleState(allowed = inKiosk, kioskVisible = inKiosk)

/** Saved starting state; protected apps are allowed without being shown in the launcher. */
fun DeviceApp.ruleState(): AppRuleState =
    if (isProtected) {
        AppRuleState(allowed = true, kioskVisible = false)
    } else {
        appRuleState(allowed && kioskVisible)
    }

/** State the draft gives the app now (or its saved state if untouched). */
fun DeviceApp.effectiveRule(draft: Map<String, AppRuleState>): AppRuleState =
    draft[packageName] ?: ruleState()

/**
 * Builds the app rules payload from the draft.
 *
 * Rules:
 * - Protected apps are skipped.
 * - A "new app" with the kiosk off stays pending and is not sent.
 * - `allowed == kioskVisible` is sent, both equal to the "In the kiosk" state.
 */
fun buildAppRulesPayload(
    apps: List<DeviceApp>,
    draft: Map<String, AppRuleState>,
): List<DeviceAppRule> = buildList {
    apps.forEach { app ->
        if (app.isProtected) return@forEach
        val rule = draft[app.packageName] ?: app.ruleState()
        val allowed = rule.inKiosk
        if (app.isNew && !allowed) return@forEach
        add(
            DeviceAppRule(
                packageName = app.packageName,
                allowed = allowed,
                kioskVisible = allowed,
            ),
        )
    }
}

/**
 * Draft↔baseline difference: mode change + apps whose "In the kiosk" state
 * differs.
 */
fun countAppRuleChanges(
    apps: List<DeviceApp>,
    baseline: Map<String, AppRuleState>,
    draft: Map<String, AppRuleState>,
    baselineMode: AppPolicyMode,
    draftMode: AppPolicyMode,
): Int {
    var changes = if (baselineMode != draftMode) 1 else 0
    for (app in apps) {
        val before = baseline[app.packageName] ?: app.ruleState()
        val after = draft[app.packageName] ?: app.ruleState()
        if (before.inKiosk != after.inKiosk) changes++
    }
    return changes
}
