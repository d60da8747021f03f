package com.alririx.parent.shared.model

/** Construye el estado a partir del check "En el kiosko". */
fun appRuleState(inKiosk: Boolean): AppRuleState =
    AppRuleState(allowed = inKiosk, kioskVisible = inKiosk)

/** Estado guardado de partida; las apps protegidas se permiten sin mostrarse en el launcher. */
fun DeviceApp.ruleState(): AppRuleState =
    if (isProtected) {
        AppRuleState(allowed = true, kioskVisible = false)
    } else {
        appRuleState(allowed && kioskVisible)
    }

/** Estado que el draft otorga hoy a la app (o su estado guardado si no se tocó). */
fun DeviceApp.effectiveRule(draft: Map<String, AppRuleState>): AppRuleState =
    draft[packageName] ?: ruleState()

/**
 * Construye el payload de reglas de apps a partir del draft.
 *
 * Reglas:
 * - Se omiten las apps protegidas.
 * - Una "app nueva" con el kiosko apagado queda pendiente y no se envía.
 * - Se envía `allowed == kioskVisible`, ambos iguales al estado "En el kiosko".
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
 * Diferencia draft↔baseline: cambio de modo + apps cuyo estado "En el kiosko"
 * difiere.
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
