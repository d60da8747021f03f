package com.alririx.parent

import android.content.Intent
import android.net.Uri
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app as a user starts it: MainActivity, its links and its notifications; one job a class (Koin and Compose keep process-wide state). */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityFamilyLinkTest {

    @get:Rule
    val app = AppHarness()

    @Test
    fun aFamilyLinkOpensTheMap() {
        app.pairedFamily()
        app.signedInOnThisPhone()
        val screen = app.launch(Intent(Intent.ACTION_VIEW, Uri.parse("alririx://family?view=map")))
        screen.awaitText("36.8065, 10.1815")
    }
}
