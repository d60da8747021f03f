/*
 * Runs the connection test in settings twice. The first run, with a live session, expects the
 * normal answer. The second runs after the harness server revokes every session and expects the
 * expired-session outcome with its 401 code.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import com.alririx.parent.ui.ParentViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings: the server diagnostics (in a JVM of their own). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class SettingsDiagnosticsScreenTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    private fun settings(model: ParentViewModel) = screen.show(model) { SettingsScreen(model, {}, {}, {}, {}) }

    @Test
    fun serverDiagnosticsShowTheOutcomeOfATest() {
        app.account()
        val model = app.signedIn()
        settings(model)
        // The check the start runs may still be under way.
        screen.awaitText("Tester la connexion")
        screen.click("Tester la connexion")
        screen.awaitText("Le service répond normalement.")

        // Sessions are revoked on the server, so the next diagnostic request must come back with
        // 401.
        app.server.revokeSessions()
        // Waiting for the button again lets the previous check settle before the second run.
        screen.awaitText("Tester la connexion")
        screen.click("Tester la connexion")
        screen.awaitText("Session expirée")
        assertTrue(screen.shows("Code : 401"))
    }
}
