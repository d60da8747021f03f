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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding, sign-in, home, family, add child and pairing, through their screens: one job a class, each in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class TheFamilyListOpensAChildAndADeviceAndOffersPairingWithoutOneTest {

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
    fun theFamilyListOpensAChildAndADeviceAndOffersPairingWithoutOne() {
        val (api, ids) = family("Lina", "Adam")
        runBlocking { api.pairingCode(ids[0]) }
        val model = signedIn(2)
        var child: String? = null
        var device: String? = null
        var pairing: String? = null
        show(model) {
            FamilyScreen(model, {}, { child = it }, { device = it }, {}, {}, {}, { pairing = it })
        }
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
