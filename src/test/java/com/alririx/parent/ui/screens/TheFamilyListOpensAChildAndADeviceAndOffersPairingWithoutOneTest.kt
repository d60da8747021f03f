/*
 * Builds an account with two children, requests a pairing code for the first, signs in and checks
 * the family screen's callbacks. Each lambda records the id it receives, so the asserts show which
 * child each button targets. The child sheet and the phone open for the first child, and pairing
 * is offered for the second, which has no phone.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding, sign-in, home, family, add child and pairing, through their screens: one job a class, each in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class TheFamilyListOpensAChildAndADeviceAndOffersPairingWithoutOneTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    @Test
    fun theFamilyListOpensAChildAndADeviceAndOffersPairingWithoutOne() {
        val (api, ids) = app.account("Lina", "Adam")
        runBlocking { api.pairingCode(ids[0]) }
        val model = app.signedIn(2)
        var child: String? = null
        var device: String? = null
        var pairing: String? = null
        screen.show(model) {
            FamilyScreen(model, {}, { child = it }, { device = it }, {}, {}, {}, { pairing = it })
        }
        // Waiting for the phone button ensures the family has loaded before the counts are read.
        screen.awaitText("Ouvrir le téléphone")
        assertTrue(screen.shows("Aucun téléphone associé"))
        assertTrue(screen.shows("2 enfant(s) sur 5"))

        screen.click("Ouvrir la fiche de Lina")
        screen.click("Ouvrir le téléphone")
        screen.click("Associer son téléphone")
        assertEquals(ids[0], child)
        assertEquals(ids[0], device)
        assertEquals(ids[1], pairing)
    }
}
