package com.alririx.parent.ui.screens

import androidx.compose.runtime.collectAsState
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
@Config(qualifiers = "w420dp-h3000dp")
class PairingShowsTheCodeAndItsQrAndPairsThePhoneTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    /** An account with these children, made by another client of the same account. */
    private fun family(vararg names: String): Pair<KtorParentApi, List<String>> = runBlocking {
        val other = KtorParentApi(app.server.baseUrl, MemoryTokenStore())
        other.register("p@example.org", "secret-123", "Parent")
        other to names.map { other.createChild(CreateChildRequest(it, 2015, "confetti")).id }
    }

    /** Signed in, once the family's [children] are loaded. */
    private fun signedIn(children: Int = 0): ParentViewModel = app.viewModel().also { model ->
        app.awaitUntil { !model.auth.value.restoring }
        model.login("p@example.org", "secret-123")
        app.awaitUntil { model.auth.value.user != null && model.children.value.size == children && !model.childrenLoading.value }
    }

    private fun show(model: ParentViewModel, content: @androidx.compose.runtime.Composable () -> Unit) =
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { content() } }

    @Test
    fun pairingShowsTheCodeAndItsQrAndPairsThePhone() {
        val (_, ids) = family("Lina")
        val model = signedIn(1)
        assertFalse(model.childById(ids[0])!!.hasDevice)
        val issued = System.currentTimeMillis()
        show(model) { PairingScreen(model, ids[0], onBack = {}, onDone = {}) }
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
