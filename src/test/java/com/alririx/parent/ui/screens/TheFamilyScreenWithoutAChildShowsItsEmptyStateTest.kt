package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.show
import com.alririx.parent.signedIn
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The family screen of an account without a child: its empty state, then the way to add one. The family load the
 * sign-in starts may still run at the first frame: the list then swaps its spinner for the empty state, a row it
 * lays out on a later frame (the probe lays each frame out). "fr": the host speaks English, which has its own texts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class TheFamilyScreenWithoutAChildShowsItsEmptyStateTest {

    @get:Rule
    val app = AppHarness()

    @Test
    fun theFamilyScreenWithoutAChildShowsItsEmptyState() {
        app.account()
        val model = app.signedIn()
        var adding = false
        val screen = ScreenProbe(app).show(model) { FamilyScreen(model, {}, {}, {}, {}, {}, { adding = true }, {}) }
        screen.awaitText("Aucun enfant pour l'instant")
        assertTrue(screen.shows("Ajoutez un enfant pour suivre son téléphone."))
        assertTrue(screen.shows("0 enfant(s) sur 5"))
        screen.click("Ajouter un enfant")
        assertTrue(adding)
    }
}
