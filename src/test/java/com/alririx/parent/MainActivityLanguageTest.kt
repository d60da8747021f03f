package com.alririx.parent

import android.content.Intent
import android.net.Uri
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app as a user starts it: MainActivity, its links and its notifications; one job a class (Koin and Compose keep process-wide state). */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityLanguageTest {

    @get:Rule
    val app = AppHarness()

    @Test
    fun choosingALanguageShowsTheAppInIt() {
        app.account()
        app.signedInOnThisPhone()
        val screen = app.launch(Intent(Intent.ACTION_VIEW, Uri.parse("alririx://family?view=settings")))
        screen.awaitText("Choisissez la langue de l'application.")
        screen.click("English")
        screen.awaitText("Choose the app language.")
        screen.click("العربية")
        screen.awaitText("اختر لغة التطبيق.")
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen.activity.window.decorView.layoutDirection)
    }
}
