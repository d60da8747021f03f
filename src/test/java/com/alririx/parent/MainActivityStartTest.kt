package com.alririx.parent

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.alririx.parent.data.AppPreferences
import com.alririx.parent.push.ParentMessagingService
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as a user starts it: MainActivity, its links and its notifications; one job a class (Koin and Compose keep process-wide state). */
@Config(qualifiers = "w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @get:Rule
    val app = AppHarness()

    private val context get() = RuntimeEnvironment.getApplication()

    /** An account with Lina (her phone paired) and Adam, made by another client. */
    private fun family(): KtorParentApi = KtorParentApi(app.server.baseUrl, MemoryTokenStore()).also { other ->
        runBlocking {
            other.register("p@example.org", "secret-123", "Parent")
            val lina = other.createChild(CreateChildRequest("Lina", 2015, "confetti"))
            other.createChild(CreateChildRequest("Adam", 2013, "aventure"))
            other.pairingCode(lina.id)
        }
    }

    /** This phone already signed in and past onboarding. */
    private fun signedIn() = runBlocking {
        GlobalContext.get().get<ParentApi>().login("p@example.org", "secret-123")
        AppPreferences(context).completeOnboardingForExistingAccount()
    }

    private fun launch(intent: Intent? = null): ScreenProbe {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return ScreenProbe(app).apply { attach(activity) }
    }

    @Test
    fun startsOnOnboardingThenShowsTheFamilyOnHomeAfterSignIn() {
        family()
        val screen = launch()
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
