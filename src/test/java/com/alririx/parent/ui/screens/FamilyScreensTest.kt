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

/** Onboarding, sign-in, home, family, add child and pairing, through their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class FamilyScreensTest {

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
    fun onboardingCreatesTheAccountAndTheFirstChild() {
        val model = app.viewModel()
        app.awaitUntil { !model.auth.value.restoring }
        show(model) { OnboardingScreen(model) }
        screen.click("Je suis le parent")
        screen.click("Créer mon compte")
        assertTrue(screen.shows("Adresse e-mail invalide.") && screen.shows("Au moins 8 caractères."))
        assertNull(model.auth.value.user)

        screen.type("Votre prénom", "Nadia")
        screen.type("Adresse e-mail", "nadia@example.org")
        screen.type("Mot de passe", "secret-123")
        screen.click("Créer mon compte")
        screen.awaitText("Votre premier enfant")
        screen.click("Continuer")
        assertTrue(screen.shows("Indiquez le prénom de votre enfant."))
        screen.type("Prénom de l'enfant", "Sara")
        screen.type("Année de naissance (facultatif)", "2016")
        screen.click("Continuer")
        screen.awaitText("Restez informé")
        screen.click("Plus tard")

        app.awaitUntil { model.prefs.value.onboardingCompleted && model.children.value.isNotEmpty() }
        assertEquals("nadia@example.org", model.auth.value.user?.email)
        assertEquals("Sara", model.children.value.single().name)
        assertEquals(2016, model.children.value.single().birthYear)
    }

    @Test
    fun theGateSignsInAfterAWrongPasswordAndKeepsAnIncompleteFormInert() {
        family()
        val model = app.viewModel()
        app.awaitUntil { !model.auth.value.restoring }
        show(model) { ConnectionGateScreen(model, sessionExpired = false) }
        screen.type("Adresse e-mail", "p@example.org")
        screen.click("Se connecter")
        assertFalse(model.auth.value.loading)
        assertNull(model.auth.value.error)

        screen.type("Mot de passe", "wrong-pass")
        screen.click("Se connecter")
        screen.awaitText("E-mail ou mot de passe incorrect.")
        assertNull(model.auth.value.user)

        screen.type("Mot de passe", "secret-123")
        screen.click("Se connecter")
        app.awaitUntil { model.auth.value.user != null }
    }

    @Test
    fun homeShowsTheFamilySwitchesChildAndTogglesTheOverview() {
        family("Lina", "Adam")
        val model = signedIn(2)
        model.setOverview(true)
        show(model) {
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

    @Test
    fun anEmptyFamilyShowsItsEmptyState() {
        family()
        val model = signedIn()
        show(model) { FamilyScreen(model, {}, {}, {}, {}, {}, {}, {}) }
        screen.awaitText("Aucun enfant pour l'instant")
    }

    @Test
    fun addingAChildChecksTheBirthYearHereAndOnTheServer() {
        family()
        val model = signedIn()
        var created: String? = null
        show(model) { AddChildScreen(model, onBack = {}, onCreated = { created = it }) }
        screen.type("Prénom", "Sara")
        screen.type("Année de naissance", "1985")
        screen.click("Ajouter l'enfant")
        assertTrue(screen.shows("Année de naissance invalide."))

        // Within the screen's years but before the server's.
        screen.type("Année de naissance", "1995")
        screen.click("Ajouter l'enfant")
        screen.awaitText("Certaines informations sont invalides.")
        assertNull(created)

        screen.type("Année de naissance", "2016")
        screen.click("Ajouter l'enfant")
        app.awaitUntil { created != null }
        assertEquals(listOf("Sara"), model.children.value.map { it.name })
        assertEquals(created, model.children.value.single().id)
    }

    @Test
    fun pairingShowsTheCodeAndItsQrAndPairsThePhone() {
        val (_, ids) = family("Lina")
        val model = signedIn(1)
        assertFalse(model.childById(ids[0])!!.hasDevice)
        show(model) { PairingScreen(model, ids[0], onBack = {}, onDone = {}) }
        app.awaitUntil { model.pairing.value.code != null }
        val code = model.pairing.value.code!!
        screen.awaitText(code)
        screen.awaitText("QR code d'association, code $code")
        assertTrue(screen.shows("Associer le téléphone de Lina"))

        model.refreshFamily()
        app.awaitUntil { model.childById(ids[0])?.hasDevice == true }
    }
}
