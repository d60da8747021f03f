package com.alririx.parent.ui.screens

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.i18n.LocaleController
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings, help, plan and the feature pages, through their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class SettingsScreensTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    /** The account, signed in elsewhere too: that other client stands for the parent's other phone. */
    private fun account(vararg children: String): KtorParentApi = runBlocking {
        KtorParentApi(app.server.baseUrl, MemoryTokenStore()).apply {
            register("p@example.org", "secret-123", "Parent")
            children.forEach { createChild(CreateChildRequest(it, 2015, "confetti")) }
        }
    }

    /** Signed in, once the family's [children] are loaded. */
    private fun signedIn(children: Int = 0): ParentViewModel = app.viewModel().also { model ->
        app.awaitUntil { !model.auth.value.restoring }
        model.login("p@example.org", "secret-123")
        app.awaitUntil { model.auth.value.user != null && model.children.value.size == children && !model.childrenLoading.value }
    }

    private fun show(model: ParentViewModel, content: @Composable () -> Unit) =
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { content() } }

    private fun settings(model: ParentViewModel) = show(model) { SettingsScreen(model, {}, {}, {}, {}) }

    @Test
    fun accountChangesThePasswordAndLogsOut() {
        account()
        val model = signedIn()
        settings(model)
        screen.click("Mot de passe")
        screen.type("Mot de passe actuel", "wrong-pass")
        screen.type("Nouveau mot de passe", "nouveau-123")
        screen.type("Confirmation du nouveau mot de passe", "nouveau-124")
        screen.click("Changer le mot de passe")
        assertTrue(screen.shows("Les deux mots de passe ne correspondent pas."))

        screen.type("Confirmation du nouveau mot de passe", "nouveau-123")
        screen.click("Changer le mot de passe")
        screen.awaitText("Le mot de passe actuel est incorrect.")

        screen.type("Mot de passe actuel", "secret-123")
        screen.click("Changer le mot de passe")
        screen.awaitText("Mot de passe changé")
        screen.click("Fermer")

        screen.click("Se déconnecter")
        screen.click("Déconnexion")
        app.awaitUntil { model.auth.value.user == null && !model.auth.value.hasSession }
        model.login("p@example.org", "nouveau-123")
        app.awaitUntil { model.auth.value.user != null }
    }

    @Test
    fun theLanguageSectionMarksTheCurrentLanguage() {
        account()
        val model = signedIn()
        settings(model)
        assertTrue(screen.shows("Français") && screen.shows("English") && screen.shows("العربية"))
        assertEquals(1, screen.texts().count { it == "Langue choisie" })
        assertEquals("fr", LocaleController.currentTag(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun helpAnswersAndCopiesItsDiagnostics() {
        val model = app.viewModel()
        show(model) { HelpScreen {} }
        assertTrue(screen.shows("Comment associer le téléphone de mon enfant ?"))
        screen.click("Copier")
        screen.awaitText("Copié")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith("Version : 0.2.0"))
    }

    @Test
    fun thePlanAndItsFeaturePagesFollowThePlan() {
        account("Lina")
        val model = signedIn(1)
        var opened: String? = null
        show(model) { PlanScreen(model, {}) { opened = it } }
        screen.awaitText("1 enfant(s) sur 5")
        assertTrue(screen.shows("Offre Famille") && screen.shows("Inclus"))
        // The demo plan includes surveillance, so it is not offered.
        assertFalse(screen.shows("Découvrir la surveillance"))
        assertFalse(screen.shows("Premium"))
        assertNull(opened)
    }

    @Test
    fun aFeaturePageOfTheDemoPlanIsNotLocked() {
        val model = app.viewModel()
        show(model) { FeaturePlaceholderScreen(model, "camera", onBack = {}, onOpenPlan = {}) }
        assertTrue(screen.shows("Caméra") && screen.shows("Bientôt"))
        assertFalse(screen.shows("Fonctionnalité verrouillée") || screen.shows("Voir l'offre"))
    }
}
