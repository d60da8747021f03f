/*
 * Drives the sign-in gate in three steps. With only an email, clicking sign in must start nothing
 * and set no error. With a wrong password, the error text shows and no user is set. With the
 * password the tests expect for app.account, sign-in completes.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.show
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding, sign-in, home, family, add child and pairing, through their screens: one job a class, each in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class TheGateSignsInAfterAWrongPasswordAndKeepsAnIncompleteFormInertTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    @Test
    fun theGateSignsInAfterAWrongPasswordAndKeepsAnIncompleteFormInert() {
        app.account()
        val model = app.viewModel()
        // The gate is composed only after session restore ends, so the asserts read a settled auth
        // state.
        app.awaitUntil { !model.auth.value.restoring }
        screen.show(model) { ConnectionGateScreen(model, sessionExpired = false) }
        screen.type("Adresse e-mail", "p@example.org")
        screen.click("Se connecter")
        // Checked right after the click without waiting: an incomplete form must not even start
        // loading.
        assertFalse(model.auth.value.loading)
        assertNull(model.auth.value.error)

        screen.type("Mot de passe", "wrong-pass")
        screen.click("Se connecter")
        screen.awaitText("E-mail ou mot de passe incorrect.")
        assertNull(model.auth.value.user)

        screen.type("Mot de passe", "secret-123")
        screen.click("Se connecter")
        app.awaitUntil { model.auth.value.user != null }
    }
}
