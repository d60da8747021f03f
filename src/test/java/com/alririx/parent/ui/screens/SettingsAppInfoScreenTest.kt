/*
 * Checks the app info section of settings: its version label, and that replaying the onboarding
 * clears the completed flag while the same user stays signed in.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import com.alririx.parent.ui.ParentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings: the app info and the replay of the onboarding (in a JVM of their own). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class SettingsAppInfoScreenTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    /**
     * Each test composes the same settings screen with no-op navigation callbacks.
     */
    private fun settings(model: ParentViewModel) = screen.show(model) { SettingsScreen(model, {}, {}, {}, {}) }

    @Test
    fun appInfoShowsTheVersionAndReplaysTheOnboarding() {
        app.account()
        val model = app.signedIn()
        // Off the main thread, which the awaiting idles.
        CoroutineScope(Dispatchers.IO).launch { model.preferences.setOnboardingCompleted(true) }
        // Settings are composed only once the flag reads true, so the replay starts from a
        // completed onboarding.
        app.awaitUntil { model.prefs.value.onboardingCompleted }
        settings(model)
        assertTrue(screen.shows("Version 0.2.0"))
        screen.click("Revoir la présentation")
        screen.click("Oui, revoir")
        // Replaying resets only the onboarding flag: the signed-in user must still be the same
        // account.
        app.awaitUntil { !model.prefs.value.onboardingCompleted }
        assertEquals("p@example.org", model.auth.value.user?.email)
    }
}
