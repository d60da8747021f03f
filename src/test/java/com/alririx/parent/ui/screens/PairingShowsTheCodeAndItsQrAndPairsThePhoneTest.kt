package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding, sign-in, home, family, add child and pairing, through their screens: one job a class, each in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class PairingShowsTheCodeAndItsQrAndPairsThePhoneTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    @Test
    fun pairingShowsTheCodeAndItsQrAndPairsThePhone() {
        val (_, ids) = app.account("Lina")
        val model = app.signedIn(1)
        assertFalse(model.childById(ids[0])!!.hasDevice)
        val issued = System.currentTimeMillis()
        screen.show(model) { PairingScreen(model, ids[0], onBack = {}, onDone = {}) }
        app.awaitUntil { model.pairing.value.code != null }
        val code = model.pairing.value.code!!
        screen.awaitText(code)
        // The code is valid ten minutes: its expiry shows in the device's zone.
        val expiry = listOf(0L, 60_000L).map { "Expire à " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(issued + 600_000 + it)) }
        assertTrue(screen.texts().toString(), expiry.any(screen::shows))
        screen.awaitText("QR code d'association, code $code")
        assertTrue(screen.shows("Associer le téléphone de Lina"))

        model.refreshFamily()
        app.awaitUntil { model.childById(ids[0])?.hasDevice == true }
    }
}
