/*
 * Covers settings, help, plan and a feature page through their composed screens in French. The
 * settings tests sign in the account made by app.account, with the password the tests expect it to
 * have, and drive a password change, logout and the language list. The help test reads the
 * clipboard after copying diagnostics. The plan tests check what a one-child family on the demo
 * plan is offered.
 */
package com.alririx.parent.ui.screens

import android.content.ClipboardManager
import android.content.Context
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import com.alririx.parent.i18n.LocaleController
import com.alririx.parent.ui.ParentViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings, help, plan and the feature pages, through their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class SettingsScreensTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    private fun settings(model: ParentViewModel) = screen.show(model) { SettingsScreen(model, {}, {}, {}, {}) }

    @Test
    fun accountChangesThePasswordAndLogsOut() {
        app.account()
        val model = app.signedIn()
        settings(model)
        screen.click("Mot de passe")
        screen.type("Mot de passe actuel", "wrong-pass")
        screen.type("Nouveau mot de passe", "nouveau-123")
        screen.type("Confirmation du nouveau mot de passe", "nouveau-124")
        screen.click("Changer le mot de passe")
        // Asserted right after the click without waiting: the mismatch is caught before any
        // request is made.
        assertTrue(screen.shows("Les deux mots de passe ne correspondent pas."))

        screen.type("Confirmation du nouveau mot de passe", "nouveau-123")
        screen.click("Changer le mot de passe")
        // With the fields matching, the request goes out and the server rejects the wrong current
        // password.
        screen.awaitText("Le mot de passe actuel est incorrect.")

        screen.type("Mot de passe actuel", "secret-123")
        screen.click("Changer le mot de passe")
        screen.awaitText("Mot de passe changé")
        screen.click("Fermer")

        screen.click("Se déconnecter")
        screen.click("Déconnexion")
        // Logout must clear both the user and the stored session.
        app.awaitUntil { model.auth.value.user == null && !model.auth.value.hasSession }
        // Signing in with the new password shows that the change reached the server.
        model.login("p@example.org", "nouveau-123")
        app.awaitUntil { model.auth.value.user != null }
    }

    @Test
    fun theLanguageSectionMarksTheCurrentLanguage() {
        app.account()
        val model = app.signedIn()
        settings(model)
        assertTrue(screen.shows("Français") && screen.shows("English") && screen.shows("العربية"))
        // The current-language mark appears exactly once, and the locale tag follows the fr
        // qualifier.
        assertEquals(1, screen.texts().count { it == "Langue choisie" })
        assertEquals("fr", LocaleController.currentTag(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun helpAnswersAndCopiesItsDiagnostics() {
        val model = app.viewModel()
        screen.show(model) { HelpScreen {} }
        assertTrue(screen.shows("Comment associer le téléphone de mon enfant ?"))
        screen.click("Copier")
        screen.awaitText("Copié")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied diagnostics must begin with the version line.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith("Version : 0.2.0"))
    }

    @Test
    fun thePlanAndItsFeaturePagesFollowThePlan() {
        app.account("Lina")
        val model = app.signedIn(1)
        var opened: String? = null
        screen.show(model) { PlanScreen(model, {}) { opened = it } }
        screen.awaitText("1 enfant(s) sur 5")
        assertTrue(screen.shows("Offre Famille") && screen.shows("Inclus"))
        // The demo plan includes surveillance, so it is not offered.
        assertFalse(screen.shows("Découvrir la surveillance"))
        assertFalse(screen.shows("Premium"))
        // Showing the plan alone must not open any feature page.
        assertNull(opened)
    }

    @Test
    fun aFeaturePageOfTheDemoPlanIsNotLocked() {
        val model = app.viewModel()
        screen.show(model) { FeaturePlaceholderScreen(model, "camera", onBack = {}, onOpenPlan = {}) }
        assertTrue(screen.shows("Caméra") && screen.shows("Bientôt"))
        // Neither the lock notice nor the plan link may show for a feature the demo plan includes.
        assertFalse(screen.shows("Fonctionnalité verrouillée") || screen.shows("Voir l'offre"))
    }
}
