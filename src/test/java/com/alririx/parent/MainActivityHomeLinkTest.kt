package com.alririx.parent

import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app as a user starts it: MainActivity, its links and its notifications; one job a class (Koin and Compose keep process-wide state). */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityHomeLinkTest {

    @get:Rule
    val app = AppHarness()

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun theOverviewLinkShowsTheWholeFamilyAndAPlainLinkThePlainHome() {
        app.pairedFamily()
        app.signedInOnThisPhone()
        val screen = app.launch(link("alririx://family?view=overview"))
        screen.awaitText("Toute la famille · 2")
        app.awaitUntil { screen.shows("Lina") && screen.shows("Adam") }

        // A link with no view reaches the running app while it shows another screen.
        val running = InstrumentationRegistry.getInstrumentation()
        running.callActivityOnNewIntent(screen.activity, link("alririx://family?view=settings"))
        screen.awaitText("Langue choisie")
        running.callActivityOnNewIntent(screen.activity, link("alririx://family"))
        screen.awaitText("2 enfants")
        app.awaitUntil { screen.shows("Lina") && screen.shows("Adam") }
        assertFalse(screen.shows("Toute la famille"))
    }
}
