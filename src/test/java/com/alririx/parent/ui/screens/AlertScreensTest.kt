/*
 * Holds shared helpers: one builds a signed-in family with paired phones, others walk Compose
 * semantics trees, including dialog windows that ScreenProbe does not read, to click buttons and
 * switches. The tests drive the alert feed, alert detail, alert settings and video history screens
 * in French. A second API client on the same account reads the server's state back, so screen
 * actions are shown to reach the server and not only the view model.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.View
import android.view.ViewGroup
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.show
import com.alririx.parent.signedIn
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A family on the server whose children's phones are paired, signed in on a fresh app. */
internal fun AppHarness.familyWithPhones(vararg names: String): Pair<ParentViewModel, KtorParentApi> {
    // Builds the family through its own client and requests a pairing code for each child. The
    // final wait relies on that to see a device on every child.
    val api = KtorParentApi(server.baseUrl, MemoryTokenStore())
    runBlocking {
        api.register("famille@example.org", "secret-123", "Parent")
        names.forEach { api.pairingCode(api.createChild(CreateChildRequest(it, 2015, "confetti")).id) }
    }
    val model = viewModel()
    // Login is issued only after the model has finished restoring.
    awaitUntil { !model.auth.value.restoring }
    model.login("famille@example.org", "secret-123")
    awaitUntil { model.children.value.size == names.size && model.children.value.all { it.hasDevice } }
    return model to api
}

/**
 * Depth-first search of the view tree for the first view implementing ViewRootForTest. That is the
 * Compose root whose semantics owner the helpers read. It returns null if none is found.
 */
internal fun rootOf(view: View): ViewRootForTest? = when (view) {
    is ViewRootForTest -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rootOf(view.getChildAt(it)) }
    else -> null
}

/**
 * Breadth-first walk: each step replaces a level with all children of its nodes and stops at an
 * empty level. The levels are then flattened, with this node first.
 */
internal fun SemanticsNode.all(): Sequence<SemanticsNode> =
    generateSequence(listOf(this)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()

/**
 * Matches a node's own text values, exactly or as a substring. Nodes without text never match.
 */
private fun SemanticsNode.says(text: String, exact: Boolean) =
    config.getOrNull(SemanticsProperties.Text).orEmpty().any { if (exact) it.text == text else text in it.text }

/**
 * Calls the node's click action directly, then calls awaitUntil with a condition that already
 * holds.
 */
private fun AppHarness.invoke(node: SemanticsNode) {
    node.config[SemanticsActions.OnClick].action!!.invoke()
    awaitUntil { true }
}

/** Clicks the button reading exactly [text] in the dialog shown last (ScreenProbe reads the activity's window only). */
internal fun AppHarness.clickInDialog(text: String) {
    // The unmerged tree is searched, so the exact text is matched on its own node rather than on a
    // parent that merges its children's text.
    val top = rootOf(ShadowDialog.getLatestDialog().window!!.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
    var node: SemanticsNode? = top.all().first { it.says(text, exact = true) }
    // Climbs from the text to the nearest ancestor with a click action, since the text node may
    // have none. Running out of ancestors fails at node!!.
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    invoke(node!!)
}

/** Flips the switch that sits in the same card or row as [text] (a switch shows no text of its own). */
internal fun AppHarness.clickSwitchBeside(screen: ScreenProbe, text: String) {
    val top = rootOf(screen.activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
    // Starting at the node with the text and moving outward, each ancestor's subtree is searched
    // for the first toggleable node. The closest enclosing container wins, and reaching the root
    // without finding one raises the error.
    var node: SemanticsNode? = top.all().first { it.says(text, exact = false) }
    while (node != null) {
        node.all().firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }?.let { return invoke(it) }
        node = node.parent
    }
    error("no switch beside \"$text\"")
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h1800dp")
class AlertScreensTest {

    @get:Rule
    val app = AppHarness()

    /**
     * Wraps the alerts screen in the active theme. Every child id passed to its open-child
     * callback is recorded in opened.
     */
    private fun ScreenProbe.alerts(model: ParentViewModel, opened: MutableList<String> = mutableListOf()) = show {
        MascotTheme(model.activeTokens.collectAsState().value) { AlertsScreen(model, {}, { opened += it }, {}) }
    }

    /**
     * Counts text nodes equal to text. The tests use it to count the unread markers reading
     * Nouveau.
     */
    private fun ScreenProbe.count(text: String) = texts().count { it == text }

    @Test
    fun theFeedNarrowsToAChildAKindAndTheUnreadOnes() {
        val (model, _) = app.familyWithPhones("Lina", "Adam")
        val screen = ScreenProbe(app)
        screen.alerts(model)
        screen.awaitText("Batterie faible sur le téléphone de Lina")
        assertTrue(screen.shows("Adam vient d'arriver dans une zone."))
        // The feed starts with four unread alerts across both children.
        assertEquals(4, screen.count("Nouveau"))

        // Narrowing to the second child and then to battery alerts leaves one unread. Resetting
        // both filters while showing only unread ones brings back all four.
        screen.click("Adam")
        app.awaitUntil { !screen.shows("téléphone de Lina") && screen.shows("téléphone de Adam") }
        screen.click("Batterie faible")
        app.awaitUntil { !screen.shows("Adam vient d'arriver") }
        assertEquals(1, screen.count("Nouveau"))

        screen.click("Tous les enfants")
        screen.click("Tous les types")
        screen.click("Non lues")
        app.awaitUntil { screen.count("Nouveau") == 4 }
    }

    @Test
    fun openingAnAlertMarksItRead() {
        val (model, api) = app.familyWithPhones("Lina")
        val screen = ScreenProbe(app)
        screen.alerts(model)
        screen.awaitText("Batterie faible sur le téléphone de Lina")
        // Opening the detail marks the alert read on the server as well. The screen, the model's
        // total and the API all show one unread left.
        screen.click("Batterie faible sur le téléphone de Lina")
        app.awaitUntil { screen.count("Nouveau") == 1 && model.unreadAlertTotal.value == 1 }
        assertTrue(screen.shows("Gravité : Attention"))
        assertEquals(1, runBlocking { api.unreadAlertCount() }.total)

        // Among the unread ones only, the alert read is gone.
        screen.click("Fermer")
        // With the unread filter on, the read battery alert is gone and the other unread alert
        // remains.
        screen.click("Non lues")
        app.awaitUntil { !screen.shows("Batterie faible sur le téléphone de Lina") && screen.shows("Lina vient d'arriver") }
    }

    @Test
    fun anAlertALinkNamesOpensOverTheFeed() {
        val (model, api) = app.familyWithPhones("Lina")
        // Takes the geofence-entered alert's id from the API, so the detail can be requested by id
        // as a link would.
        val alert = runBlocking { api.alerts(null, 20, false, null, null) }.items.first { it.kind.wireValue == "geofence_entered" }
        val opened = mutableListOf<String>()
        val screen = ScreenProbe(app)
        screen.alerts(model, opened)
        // Requesting the detail opens it over the feed and marks it read. Choosing to view the
        // child reports that child's id and closes the detail.
        model.requestAlertDetail(alert.id)
        screen.awaitText("Gravité : Info")
        app.awaitUntil { model.unreadAlertTotal.value == 1 }
        screen.click("Voir l'enfant")
        assertEquals(listOf(model.children.value.single().id), opened)
        assertFalse(screen.shows("Gravité"))

        // A link to an alert the server does not know shows the feed's error.
        model.requestAlertDetail("missing")
        app.awaitUntil { model.alertFeed.value.error }
    }

    @Test
    fun alertSettingsAreSavedForTheChildsPhone() {
        val (model, api) = app.familyWithPhones("Lina")
        val screen = ScreenProbe(app)
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { AlertSettingsScreen(model, onBack = {}) } }
        screen.awaitText("Délai sans nouvelles")
        // The low-battery threshold is shown only while that alert is on.
        assertTrue(screen.shows("15 %"))
        // Turns off the late-arrival and low-battery alerts. After saving, the API confirms both
        // are off while the no-news alert stays on.
        app.clickSwitchBeside(screen, "Retard à l'arrivée")
        app.clickSwitchBeside(screen, "Être prévenu quand la batterie passe sous le seuil")
        assertFalse(screen.shows("15 %"))
        screen.click("Enregistrer")
        app.awaitUntil { model.alertSettings.value.saved }
        val child = model.children.value.single()
        val stored = runBlocking { api.alertSettings(child.id, child.device.id) }
        assertFalse(stored.lateArrivalEnabled)
        assertFalse(stored.lowBatteryEnabled)
        assertTrue(stored.noNewsEnabled)

        // A threshold out of range is refused and the saved settings stay.
        model.saveAlertSettings(stored.copy(lowBatteryPct = 90))
        // The model reports the refusal through its error flag. Reading back through the API shows
        // that the threshold saved earlier is kept.
        app.awaitUntil { model.alertSettings.value.error }
        assertEquals(15, runBlocking { api.alertSettings(child.id, child.device.id) }.lowBatteryPct)
    }

    @Test
    fun alertSettingsOfAChildWithoutAPhoneStillSwitchChildAndAFailedLoadOffersARetry() {
        val (api, ids) = app.account("Adam", "Lina")
        runBlocking { api.pairingCode(ids[1]) }
        val model = app.signedIn(2)
        // The first child has no phone, so the screen shows its message. Picking the paired child
        // loads that child's settings.
        val screen = ScreenProbe(app).show(model) { AlertSettingsScreen(model, onBack = {}) }
        screen.awaitText("Aucun téléphone associé. Associez celui de votre enfant pour régler ses alertes.")
        screen.click("Lina")
        screen.awaitText("Délai sans nouvelles")

        // Her phone dissociated from another phone of the parent: her settings can no longer be read.
        runBlocking { api.revokeDevice(ids[1], model.childById(ids[1])!!.device.id) }
        // Picking the same child again reloads the settings, and this load fails, so the error
        // appears with a retry button.
        screen.click("Lina")
        screen.awaitText("Impossible de charger les réglages d'alerte.")
        assertTrue(screen.shows("Réessayer"))
    }

    @Test
    fun videoHistoryIsEnabledFilteredAndCleared() {
        val (model, _) = app.familyWithPhones("Lina")
        val child = model.children.value.single()
        val screen = ScreenProbe(app)
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { VideoHistoryScreen(model, child.id, onBack = {}) } }
        // The history starts empty and disabled.
        screen.awaitText("0 / 500")
        assertFalse(model.videoHistory.value.enabled)

        // Enabling goes through a confirmation dialog, which clickInDialog reaches. Two events
        // then appear.
        app.clickSwitchBeside(screen, "Vidéos regardées sur le téléphone")
        app.clickInDialog("Activer")
        screen.awaitText("2 / 500")
        // Applies the platform filter to the model's events, with a blank platform keeping them
        // all, so the model's platform choice can be checked without the screen.
        val titles = { model.videoHistory.value.events.filter { e -> model.videoHistory.value.platform.let { it.isBlank() || e.platform == it } }.map { it.title } }
        assertEquals(listOf("Les volcans expliqués", "Danse du jour"), titles())

        model.setVideoHistoryPlatform("tiktok")
        assertEquals(listOf("Danse du jour"), titles())
        model.setVideoHistoryPlatform("")
        // The typed query is applied by the reload that follows, after which one event remains.
        screen.type("Rechercher une vidéo", "volcan")
        model.loadVideoHistory(child.id, child.device.id)
        screen.awaitText("1 / 500")
        assertEquals(listOf("Les volcans expliqués"), titles())

        // Clearing also goes through a confirmation dialog, and it empties both the counter and
        // the model's events.
        screen.click("Effacer l'historique")
        app.clickInDialog("Effacer")
        screen.awaitText("0 / 500")
        assertTrue(model.videoHistory.value.events.isEmpty())
    }
}
