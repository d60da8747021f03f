/*
 * Checks buildAppRulesPayload and countAppRuleChanges over four device apps: one shown in the
 * kiosk, one hidden, one protected and one new.
 */
package com.alririx.parent.shared.model

import org.junit.Assert.assertEquals
import org.junit.Test

class AppRulesTest {

    private val apps = listOf(
        DeviceApp("com.shown", "Shown", allowed = true, kioskVisible = true),
        DeviceApp("com.hidden", "Hidden", allowed = true, kioskVisible = false),
        DeviceApp("com.settings", "Settings", isProtected = true, allowed = false),
        DeviceApp("com.fresh", "Fresh", isNew = true, allowed = false),
    )

    @Test
    fun payloadSkipsProtectedAppsAndKeepsNewAppsPendingUntilShown() {
        // The protected app never appears in the payload. The new app stays out until the draft
        // gives it a state, and then it is appended last. The hidden app's draft entry yields the
        // same rule pair as the shown app.
        val draft = mapOf("com.hidden" to appRuleState(true))
        assertEquals(
            listOf(DeviceAppRule("com.shown", true, true), DeviceAppRule("com.hidden", true, true)),
            buildAppRulesPayload(apps, draft),
        )
        val shownFresh = buildAppRulesPayload(apps, mapOf("com.fresh" to appRuleState(true)))
        assertEquals(DeviceAppRule("com.fresh", true, true), shownFresh.last())
    }

    @Test
    fun changesCountTheModeAndEachAppThatMovedInOrOutOfTheKiosk() {
        // With the mode unchanged, only the shown app moving out of the kiosk counts, giving 1. A
        // mode change adds one more, giving 2.
        val baseline = apps.associate { it.packageName to it.ruleState() }
        val draft = baseline + ("com.shown" to appRuleState(false)) + ("com.hidden" to AppRuleState(true, false))
        assertEquals(1, countAppRuleChanges(apps, baseline, draft, AppPolicyMode.ALLOWLIST, AppPolicyMode.ALLOWLIST))
        assertEquals(2, countAppRuleChanges(apps, baseline, draft, AppPolicyMode.ALLOWLIST, AppPolicyMode.BLOCKLIST))
        assertEquals(AppRuleState(true, false), apps[2].ruleState())
    }
}
