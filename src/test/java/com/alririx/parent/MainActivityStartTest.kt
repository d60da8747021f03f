package com.alririx.parent

import com.alririx.parent.data.AppPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app as a user starts it: MainActivity, its links and its notifications; one job a class (Koin and Compose keep process-wide state). */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @get:Rule
    val app = AppHarness()

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsOnOnboardingThenShowsTheFamilyOnHomeAfterSignIn() {
        app.pairedFamily()
        val screen = app.launch()
        screen.awaitText("Qui utilise ce téléphone ?")
        screen.click("J'ai déjà un compte")
        screen.type("Adresse e-mail", "p@example.org")
        screen.type("Mot de passe", "secret-123")
        screen.click("Me connecter")
        screen.awaitText("Plus tard")
        screen.click("Plus tard")
        // Home: the active child and the family's count in the top bar.
        screen.awaitText("2 enfants")
        assertTrue(screen.shows("Lina"))
        assertTrue(runBlocking { AppPreferences(context).data.first() }.onboardingCompleted)
    }
}
