/*
 * Exercises the protection screens of a child's phone: the hub's state and navigation, the app
 * policy and per-app rules, screen-time limits with their range checks, bonus and restriction
 * grants, and the empty states without a phone. Each test builds its family with app.family,
 * composes one screen through ScreenProbe and drives it by its French labels. It then reads back
 * through model.api in runBlocking, so a pass shows that the save reached the server and not just
 * the screen state.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.show
import com.alririx.parent.ui.ParentViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tall screen, so that every section of the lists is composed. */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class ProtectionScreensTest {

    @get:Rule
    val app = AppHarness()

    /**
     * Both !! fail the test at once if the child is missing or has no paired device.
     */
    private fun ParentViewModel.deviceOf(childId: String) = childById(childId)!!.device!!.id

    @Test
    fun protectionHubShowsThePhonesStateAndOpensItsSections() {
        val (model, childId) = app.family()
        // Each navigation lambda appends its own key, so the list records which sections opened
        // and in what order.
        val opened = mutableListOf<String>()
        val screen = ScreenProbe(app).show(model) {
            ProtectionHubScreen(
                model, childId, {}, { opened += "schedule" }, { opened += "apps" }, { opened += "screen_time" },
                { opened += "bonus" }, { opened += "usage" }, { opened += "security" }, { opened += it },
            )
        }
        screen.awaitText("Protection désactivée")
        assertTrue(screen.shows("Horaires désactivés"))

        // The lock is sent through the view model, not the screen; the hub must then reflect the
        // locked state and who locked it.
        model.sendDeviceCommand(childId, model.deviceOf(childId), "lock", "secret-123")
        screen.awaitText("Téléphone verrouillé")
        assertTrue(screen.shows("Verrouillé par vous"))

        screen.click("Applications")
        screen.click("Bonus et restrictions")
        // Only the two clicked callbacks may fire, in click order; any extra entry fails the
        // equality.
        assertEquals(listOf("apps", "bonus"), opened)
    }

    @Test
    fun appPolicyAndPerAppRulesAreSaved() {
        val (model, childId) = app.family()
        val screen = ScreenProbe(app).show(model) { AppsScreen(model, childId, onBack = {}) }
        screen.awaitText("Candy Crush")
        assertTrue(screen.shows("2 dans le kiosque"))
        assertTrue(screen.shows("Protégée"))

        screen.click("Candy Crush")
        screen.click("WhatsApp")
        screen.click("Liste autorisée")
        // Two app toggles plus the policy mode make three pending changes, which are reported
        // before saving and must be gone after.
        screen.awaitText("3 modification(s) non enregistrée(s)")
        screen.click("Enregistrer")
        screen.awaitText("Règles enregistrées")
        assertFalse(screen.shows("modification(s)"))

        val deviceId = model.deviceOf(childId)
        val (apps, device) = runBlocking { model.api.deviceApps(childId, deviceId) to model.api.devices(childId).single() }
        assertEquals("allowlist", device.appPolicyMode)
        // Protected apps are filtered out, and each remaining app is reduced to allowed and
        // kiosk-visible together, the pair the clicks change.
        assertEquals(
            mapOf("com.whatsapp" to false, "com.google.android.youtube" to true, "com.king.candycrush" to true),
            apps.filterNot { it.isProtected }.associate { it.packageName to (it.allowed && it.kioskVisible) },
        )
        assertTrue(screen.shows("2 dans le kiosque"))
    }

    @Test
    fun screenTimeLimitsAreSavedAndAnOutOfRangeLimitIsRefused() {
        val (model, childId) = app.family()
        val screen = ScreenProbe(app).show(model) { ScreenTimeScreen(model, childId, {}, {}, { _, _ -> }) }
        screen.awaitText("Minutes par jour")
        screen.awaitText("WhatsApp")

        screen.click("Limite quotidienne")
        // 2000 is above the 1440 minutes in a day, so the save is refused with the range message.
        screen.type("Minutes par jour", "2000")
        screen.type("WhatsApp", "90")
        screen.click("Enregistrer")
        screen.awaitText("La limite doit être comprise entre 0 et 1440 minutes.")
        val deviceId = model.deviceOf(childId)
        // The refused save must not have reached the server, whose limits stay disabled.
        assertFalse(runBlocking { model.api.usageLimits(childId, deviceId) }.enabled)

        // A per-app cap above the daily cap is flagged; an app cap of 0 minutes is refused.
        screen.type("Minutes par jour", "60")
        // With the daily cap at 60, the 90 minutes still typed for WhatsApp exceed it, so the
        // warning shows without a save.
        screen.awaitText("Limites incohérentes")
        // Zero is refused for an app cap, although the daily cap's range starts at 0.
        screen.type("WhatsApp", "0")
        screen.click("Enregistrer")
        screen.awaitText("Une limite d'application doit être comprise entre 1 et 1440 minutes.")

        screen.type("WhatsApp", "30")
        // 30 fits under the 60-minute daily cap, so the warning must clear before saving.
        app.awaitUntil { !screen.shows("Limites incohérentes") }
        screen.click("Enregistrer")
        app.awaitUntil { model.screenTime.value.saved }
        assertFalse(screen.shows("non enregistrée"))

        val saved = runBlocking { model.api.usageLimits(childId, deviceId) }
        assertTrue(saved.enabled)
        assertEquals(60, saved.globalDailyMinutes)
        assertEquals(listOf("com.whatsapp" to 30), saved.limits.map { it.packageName to it.dailyMinutes })
        // No message was typed, so the saved global message is the screen's default text.
        assertEquals("Ton temps d'écran est terminé pour aujourd'hui.", saved.globalMessage)
    }

    @Test
    fun aBonusAndARestrictionAreGrantedAndListedInTodaysHistory() {
        val (model, childId) = app.family()
        val screen = ScreenProbe(app).show(model) { BonusRestrictionScreen(model, childId, null, null, onBack = {}) }
        screen.awaitText("Aucun ajustement aujourd'hui")

        screen.click("30 min")
        screen.click("Accorder le bonus")
        screen.awaitText("Bonus appliqué")
        screen.awaitText("Bonus 30 min")

        screen.click("Restriction")
        screen.click("YouTube")
        screen.click("15 min")
        screen.click("Appliquer la restriction")
        screen.awaitText("Restriction appliquée")
        screen.awaitText("Restriction 15 min")
        assertFalse(screen.shows("Aucun ajustement aujourd'hui"))

        val history = model.bonusRestriction.value.history
        // The history lists the later grant first: the restriction comes before the bonus, and
        // only the restriction carries a package.
        assertEquals(listOf("restriction" to "com.google.android.youtube", "bonus" to null), history.map { it.mode to it.packageName })
    }

    @Test
    fun withoutAPhoneTheAppsScreenTimeAndBonusScreensShowTheirEmptyStates() {
        // paired = false gives a child without a phone, so each screen shows its empty state.
        val (model, childId) = app.family(paired = false)
        ScreenProbe(app).show(model) { AppsScreen(model, childId, onBack = {}) }.awaitText("Aucune application")
        ScreenProbe(app).show(model) { ScreenTimeScreen(model, childId, {}, {}, { _, _ -> }) }.awaitText("Aucun téléphone associé.")
        val bonus = ScreenProbe(app).show(model) { BonusRestrictionScreen(model, childId, null, null, onBack = {}) }
        bonus.awaitText("Aucun téléphone associé.")
        // Without a phone, the grant button must not be offered at all.
        assertFalse(bonus.shows("Accorder le bonus"))
    }
}
