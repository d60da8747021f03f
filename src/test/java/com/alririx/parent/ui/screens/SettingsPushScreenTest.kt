/*
 * Checks the push test in settings against phone registrations. With none, the screen reports that
 * no phone was reached. After a token is registered through the API that app.account returns, one
 * phone is reached and notifications read as enabled.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import com.alririx.parent.ui.ParentViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings: the push test (in a JVM of its own). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class SettingsPushScreenTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    private fun settings(model: ParentViewModel) = screen.show(model) { SettingsScreen(model, {}, {}, {}, {}) }

    @Test
    fun thePushTestReportsThePhonesItReached() {
        // The first element of the account pair is the API client, used below to register a push
        // token outside the screen.
        val (other) = app.account()
        val model = app.signedIn()
        settings(model)
        screen.click("Envoyer une notification de test")
        screen.awaitText("Aucun téléphone inscrit pour recevoir la notification.")

        runBlocking { other.registerParentPushToken("token-1", "Pixel", "0.2.0") }
        screen.click("Envoyer une notification de test")
        screen.awaitText("Notification de test envoyée (1).")
        screen.awaitText("Activées")
    }
}
