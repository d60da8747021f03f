/*
 * Drives onboarding end to end in French. It picks the parent role, then submits an empty account
 * form, which must show both field errors and leave no user. It then fills the account form,
 * checks that the first-child form is refused without a first name and accepted with a name and
 * birth year, and skips the notifications step. The screen and the asserts share one view model,
 * whose auth, prefs and children flows are read once the harness reports them settled.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding, sign-in, home, family, add child and pairing, through their screens: one job a class, each in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class OnboardingCreatesTheAccountAndTheFirstChildTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    @Test
    fun onboardingCreatesTheAccountAndTheFirstChild() {
        val model = app.viewModel()
        // The screen is composed only after session restore ends, so the first frame and the first
        // asserts read a settled auth state.
        app.awaitUntil { !model.auth.value.restoring }
        screen.show(model) { OnboardingScreen(model) }
        screen.click("Je suis le parent")
        screen.click("Créer mon compte")
        assertTrue(screen.shows("Adresse e-mail invalide.") && screen.shows("Au moins 8 caractères."))
        assertNull(model.auth.value.user)

        screen.type("Votre prénom", "Nadia")
        screen.type("Adresse e-mail", "nadia@example.org")
        screen.type("Mot de passe", "secret-123")
        screen.click("Créer mon compte")
        screen.awaitText("Votre premier enfant")
        screen.click("Continuer")
        assertTrue(screen.shows("Indiquez le prénom de votre enfant."))
        screen.type("Prénom de l'enfant", "Sara")
        screen.type("Année de naissance (facultatif)", "2016")
        screen.click("Continuer")
        screen.awaitText("Restez informé")
        screen.click("Plus tard")

        // Completion and the new child are written asynchronously, so both are polled for together
        // rather than read right after the last click.
        app.awaitUntil { model.prefs.value.onboardingCompleted && model.children.value.isNotEmpty() }
        assertEquals("nadia@example.org", model.auth.value.user?.email)
        assertEquals("Sara", model.children.value.single().name)
        assertEquals(2016, model.children.value.single().birthYear)
    }
}
