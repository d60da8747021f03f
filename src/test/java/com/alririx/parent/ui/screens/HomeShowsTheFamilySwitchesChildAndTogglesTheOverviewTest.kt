/*
 * Shows HomeScreen for an account with two children, signed in through app.account and
 * app.signedIn(2), with the family overview switched on before the screen appears. The test checks
 * that the overview header counts two children and that tapping a child makes it the active child.
 * It also checks that tapping the header turns overview off in the model and removes the header
 * from the screen.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding, sign-in, home, family, add child and pairing, through their screens: one job a class, each in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class HomeShowsTheFamilySwitchesChildAndTogglesTheOverviewTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    @Test
    fun homeShowsTheFamilySwitchesChildAndTogglesTheOverview() {
        app.account("Lina", "Adam")
        val model = app.signedIn(2)
        // Set before showing, so the first composition already includes the overview header.
        model.setOverview(true)
        screen.show(model) {
            HomeScreen(model, {}, {}, {}, {}, {}, {}, {}, {}, { _, _ -> }, {}, {})
        }
        screen.awaitText("Toute la famille · 2")
        assertEquals("Lina", model.activeChild.value?.name)

        screen.click("Adam")
        app.awaitUntil { model.activeChild.value?.name == "Adam" }

        screen.click("Toute la famille · 2")
        assertFalse(model.overview.value)
        assertFalse(screen.shows("Toute la famille · 2"))
    }
}
