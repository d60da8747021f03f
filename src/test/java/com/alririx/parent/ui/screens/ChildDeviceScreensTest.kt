/*
 * Runs the child detail, child settings, device and usage screens under Robolectric against the
 * harness's server. Every test starts from family, which registers a parent through its own API
 * client and creates one child, optionally requesting a pairing code. It then signs the view model
 * in and waits for that child with the expected device state. Tests drive screens by their French
 * labels through ScreenProbe and check both the display and the view model's state; FieldDriver
 * reaches text fields by position where labels repeat.
 */
package com.alririx.parent.ui.screens

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.show
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A signed-in family of one child, Lina, with her phone paired unless told otherwise. */
internal fun AppHarness.family(paired: Boolean = true): Pair<ParentViewModel, String> {
    // A separate client with its own token store prepares the server, so the view model gets its
    // session only from the login below.
    val api = KtorParentApi(server.baseUrl, MemoryTokenStore())
    val childId = runBlocking {
        api.register("famille@example.org", "secret-123", "Parent")
        // When paired, asking for a pairing code is enough for the child to report a device, as
        // the wait below expects.
        api.createChild(CreateChildRequest("Lina", 2015, "confetti")).id.also { if (paired) api.pairingCode(it) }
    }
    val model = viewModel()
    awaitUntil { !model.auth.value.restoring }
    model.login("famille@example.org", "secret-123")
    // Waits for this child id with hasDevice matching paired, so a partial or stale list cannot
    // start the test early.
    awaitUntil { model.children.value.any { it.id == childId && it.hasDevice == paired } }
    return model to childId
}

/** Types into the n-th text field of the screen, where two fields share a label. */
internal class FieldDriver(private val app: AppHarness, private val screen: ScreenProbe) {
    /**
     * Depth-first search of the view tree for the first Compose root; null when there is none.
     */
    private fun root(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    fun typeField(index: Int, value: String) {
        // Throws IllegalStateException when the window holds no Compose root.
        val top = checkNotNull(root(screen.activity.window.decorView)).semanticsOwner.unmergedRootSemanticsNode
        // Each step turns a whole level into its children and stops at the first empty level, so
        // fields are numbered breadth-first, which need not match their order on screen.
        val fields = generateSequence(listOf(top)) { l -> l.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
            .filter { it.config.getOrNull(SemanticsActions.SetText) != null }.toList()
        // An index past the last editable node throws IndexOutOfBoundsException.
        fields[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        // The condition is already true, so awaitUntil returns after its first check.
        app.awaitUntil { true }
    }
}

/** A tall screen, so that every section of the lists is composed. */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class ChildDeviceScreensTest {

    @get:Rule
    val app = AppHarness()

    @Test
    fun childDetailShowsTheChildAndItsPhone() {
        val (model, childId) = app.family()
        var managed: String? = null
        var device: String? = null
        var trips: String? = null
        // Callbacks are positional; only the three capturing ones are checked, and each is
        // expected to receive the child id.
        val screen = ScreenProbe(app).show(model) {
            ChildDetailScreen(model, childId, {}, {}, {}, { device = it }, {}, { trips = it }, {}, {}, { managed = it })
        }
        screen.awaitText("Lina")
        assertTrue(screen.shows("64 %"))
        assertTrue(screen.shows("Aucune alerte récente"))
        screen.click("Détails du téléphone")
        assertEquals(childId, device)
        screen.click("Gérer")
        assertEquals(childId, managed)
        screen.click("Trajets")
        assertEquals(childId, trips)
    }

    @Test
    fun childSettingsRenameBirthYearPinAndDelete() {
        val (model, childId) = app.family(paired = false)
        var deleted = false
        val screen = ScreenProbe(app).show(model) { ChildSettingsScreen(model, childId, onBack = {}, onDeleted = { deleted = true }) }
        screen.awaitText("Profil de Lina")
        screen.type("Prénom", "Lina Rose")
        screen.type("Année de naissance", "2016")
        screen.click("Enregistrer le profil")
        screen.awaitText("Modifications enregistrées.")
        val child = model.childById(childId)!!
        // Read back from the view model, so the save reached its state and not only the form.
        assertEquals("Lina Rose" to 2016, child.name to child.birthYear)

        val fields = FieldDriver(app, screen)
        // The two PIN fields share a label that screen.type cannot tell apart, so they are typed
        // by breadth-first index, both with the same code.
        fields.typeField(2, "4321")
        fields.typeField(3, "4321")
        screen.click("Enregistrer le code")
        screen.awaitText("Code PIN enregistré.")

        screen.click("Supprimer le profil")
        screen.click("Supprimer")
        app.awaitUntil { deleted }
        assertNull(model.childById(childId))
    }

    @Test
    fun childSettingsRefusesWhatTheServerRefuses() {
        val (model, childId) = app.family(paired = false)
        val screen = ScreenProbe(app).show(model) { ChildSettingsScreen(model, childId, onBack = {}, onDeleted = {}) }
        screen.awaitText("Profil de Lina")
        // A year the screen lets through but the server refuses.
        screen.type("Année de naissance", "1995")
        screen.click("Enregistrer le profil")
        screen.awaitText("Certaines informations sont invalides. Vérifiez le formulaire.")
        assertEquals(com.alririx.parent.ui.ChildActionError.INVALID_INPUT, model.childProfile.value.error)
        // The birth year is still the 2015 set by family, since the server refused 1995.
        assertEquals(2015, model.childById(childId)!!.birthYear)
    }

    @Test
    fun deviceDetailRenameLockUnlockAndRevoke() {
        val (model, childId) = app.family()
        var left = false
        val screen = ScreenProbe(app).show(model) { DeviceScreen(model, childId, onBack = { left = true }, onOpenFeature = {}, onOpenPlan = {}) }
        screen.awaitText("Téléphone de Lina")
        assertTrue(screen.shows("Google Pixel 6a"))

        screen.click("Renommer le téléphone")
        screen.type("Nom du téléphone", "Pixel de Lina")
        screen.click("Enregistrer")
        screen.awaitText("Pixel de Lina")

        screen.click("Verrouiller le téléphone")
        screen.type("Mot de passe du compte", "wrong-pass")
        screen.type("Message affiché sur le téléphone", "Au lit !")
        screen.click("Verrouiller")
        // The refused password leaves the lock form in place, so the password is retyped and the
        // lock sent again.
        app.awaitUntil { screen.shows("Mot de passe incorrect.") }
        screen.type("Mot de passe du compte", "secret-123")
        screen.click("Verrouiller")
        screen.awaitText("Téléphone verrouillé")

        screen.click("Déverrouiller le téléphone")
        screen.type("Mot de passe du compte", "secret-123")
        screen.type("Durée en minutes", "30")
        screen.click("Déverrouiller")
        screen.awaitText("Téléphone déverrouillé")
        assertTrue(model.security.value.security!!.manualUnlockActive)

        screen.click("Dissocier le téléphone")
        screen.click("Dissocier")
        app.awaitUntil { left }
        assertEquals(false, model.childById(childId)!!.hasDevice)
    }
}

@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class UsageScreenTest {

    @get:Rule
    val app = AppHarness()

    @Test
    fun usageForTodayTheWeekAndTheMonth() {
        val (model, childId) = app.family()
        val screen = ScreenProbe(app)
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { UsageScreen(model, childId, onBack = {}) } }
        // The phone reports 1 h 30 min a day.
        screen.awaitText("Total : 10 h 30 min")
        // The default range shows 10 h 30 min, seven days of 1 h 30 min; today alone is 1 h 30
        // min.
        screen.click("Aujourd'hui")
        screen.awaitText("Total : 1 h 30 min")
        // LocalDate.now().toString() is today's ISO date, the label of today's row; opening it
        // lists usage per app.
        screen.click(java.time.LocalDate.now().toString())
        screen.awaitText("WhatsApp")
        // Thirty days of 1 h 30 min make 45 h.
        screen.click("30 jours")
        screen.awaitText("Total : 45 h")
    }

    @Test
    fun withoutAPhoneUsageShowsItsEmptyState() {
        val (model, childId) = app.family(paired = false)
        val screen = ScreenProbe(app)
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { UsageScreen(model, childId, onBack = {}) } }
        screen.awaitText("Pas encore d'utilisation")
    }
}
