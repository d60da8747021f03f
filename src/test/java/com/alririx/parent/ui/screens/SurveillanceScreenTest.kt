package com.alririx.parent.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.show
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.ui.ParentViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The surveillance of Lina's phone: a source switched on in the settings tab is saved on the server, then its tab
 * lists what the phone reported (the stand-in's seed). Wide enough for every tab chip, tall enough for every row;
 * "fr": the host speaks English, which has its own texts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w800dp-h3000dp")
class SurveillanceScreenTest {

    @get:Rule
    val app = AppHarness()

    private lateinit var model: ParentViewModel
    private lateinit var api: KtorParentApi
    private lateinit var screen: ScreenProbe

    private val child get() = model.children.value.single()

    /** The screen of Lina's paired phone, once its settings are loaded and their switches listed. */
    private fun open() {
        app.familyWithPhones("Lina").let { (m, a) -> model = m; api = a }
        screen = ScreenProbe(app).show(model) { SurveillanceScreen(model, child.id) {} }
        app.awaitUntil { model.surveillance.value.run { settings != null && !loading } && screen.shows("Le téléphone de votre enfant affiche qu'il est surveillé.") }
    }

    /** The switch of the settings card reading exactly [label] (the tab chips above read the same words). */
    private fun switchOf(label: String): SemanticsNode? {
        return rootOf(screen.activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode.all()
            .filter { card -> card.children.any { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } } }
            .firstNotNullOfOrNull { card -> card.children.firstOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) != null } }
    }

    /** Switches the source on, then waits until it is saved and the settings are reloaded. */
    private fun switchOn(label: String) {
        checkNotNull(switchOf(label)) { "no switch for \"$label\" in ${screen.texts()}" }.config[SemanticsActions.OnClick].action!!.invoke()
        app.awaitUntil {
            model.surveillance.value.run { !settingsSaving && !loading } &&
                switchOf(label)?.config?.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On
        }
    }

    @Test
    fun eachSourceSwitchedOnFillsItsTabWithWhatThePhoneReported() {
        open()
        listOf("Notifications", "Recherches", "Web", "Appels").forEach(::switchOn)
        val saved = runBlocking { api.surveillanceSettings(child.id, child.device.id) }
        assertEquals(listOf(true, true, true, true, false), listOf("notifications", "searches", "web", "calls", "keywords").map(saved::sourceEnabled))

        screen.click("Notifications")
        screen.awaitText("On se retrouve à 16h ?")
        assertTrue(screen.shows("Groupe classe") && screen.shows("Sami") && screen.shows("WhatsApp"))

        screen.click("Recherches")
        screen.awaitText("bagarre au collège vidéo")
        assertTrue(screen.shows("exposé volcans") && screen.shows("Mot détecté : bagarre"))

        screen.click("Web")
        screen.awaitText("fr.wikipedia.org")
        assertTrue(screen.shows("/wiki/Volcan") && screen.shows("Recherche : volcans"))

        screen.click("Appels")
        screen.awaitText("Maman")
        assertTrue(screen.shows("+21699111222") && screen.shows("Inconnu"))
    }

    @Test
    fun aKeywordAlertConfirmedIsReviewedOnTheServer() {
        open()
        switchOn("Mots-clés")
        assertTrue(runBlocking { api.surveillanceSettings(child.id, child.device.id) }.sourceEnabled("keywords"))

        screen.click("Alertes")
        screen.awaitText("« bagarre »")
        assertTrue(screen.shows("« nul »") && screen.shows("t'es trop nul"))
        // A review status reads once in the review filter, then once on each alert that has it.
        val pills = { status: String -> screen.texts().count { it == status } }
        val unreviewed = pills("Nouvelle")

        screen.click("Confirmer")
        app.awaitUntil { pills("Nouvelle") == unreviewed - 1 && pills("Confirmée") == 2 }
        val stored = runBlocking { api.surveillanceAlerts(child.id, child.device.id, 7, 50, 0) }.events
        assertEquals(mapOf("kh-1" to "confirmed", "kh-2" to "new"), stored.associate { it.id to it.reviewStatus })
    }
}
