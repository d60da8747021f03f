/*
 * Drives the security screen of a paired child's phone. The phone PIN goes through set, reveal,
 * mode change and removal, each confirmed with the account password. The lock schedule gets a
 * preset's editor, a refused overnight slot and a saved daytime one. Results are read from the
 * French texts and from model.security, whose schedule and dirty flag show what was accepted.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A tall screen, so that every section of the lists is composed. */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class SecurityScreensTest {

    @get:Rule
    val app = AppHarness()

    @Test
    fun securityStatusAndThePhonePinSetRevealModeAndClear() {
        val (model, childId) = app.family()
        val screen = ScreenProbe(app).show(model) { SecurityScreen(model, childId, onBack = {}) }
        screen.awaitText("Téléphone déverrouillé")
        assertTrue(screen.shows("Aucun code PIN"))

        screen.click("Définir un code")
        screen.type("Nouveau code", "4321")
        screen.type("Mot de passe du compte", "faux-mot")
        screen.click("Enregistrer")
        // A wrong account password must be rejected before the right one is tried.
        screen.awaitText("Mot de passe incorrect.")
        screen.type("Mot de passe du compte", "secret-123")
        screen.click("Enregistrer")
        screen.awaitText("Code PIN actif")
        assertTrue(screen.shows("Code enregistré."))

        screen.click("Afficher le code")
        screen.type("Mot de passe du compte", "secret-123")
        screen.click("Afficher le code")
        // Revealing asks for the password again, and the code appears only after the second click.
        screen.awaitText("4321")
        screen.click("Masquer le code")
        app.awaitUntil { !screen.shows("4321") }

        screen.click("Modifier")
        screen.click("À chaque réveil de l'écran")
        screen.type("Mot de passe du compte", "secret-123")
        screen.click("Enregistrer")
        // The new mode is checked on the model as every_wake, not only on its label.
        app.awaitUntil { model.security.value.security?.pinMode == "every_wake" }
        screen.awaitText("À chaque réveil de l'écran")

        screen.click("Supprimer le code")
        screen.type("Mot de passe du compte", "secret-123")
        screen.click("Supprimer")
        screen.awaitText("Aucun code PIN")
        assertFalse(screen.shows("Code PIN actif"))
    }

    @Test
    fun lockScheduleSavesAPresetAndACustomSlotAndRefusesAnOvernightSlot() {
        val (model, childId) = app.family()
        val screen = ScreenProbe(app).show(model) { SecurityScreen(model, childId, focus = SecurityFocus.SCHEDULE, onBack = {}) }
        screen.awaitText("Activer les horaires")

        // The first preset card's editor ("Nuit"), saved with its default nights.
        screen.click("Modifier")
        screen.awaitText("Message affiché pendant une plage")
        // Its first night ends at 07:30; the hour wheel turned to 24 reads the end of the day it gives.
        screen.click("07:30")
        screen.scroll("Heures", 24)
        screen.awaitText("24:00")
        screen.click("Annuler")
        screen.click("Enregistrer")
        screen.awaitText("Horaires modifiés")

        // A custom slot running past midnight is refused by the server; one within the day is saved.
        screen.click("Ajouter une plage")
        screen.type("Début", "22:00")
        screen.type("Fin", "07:00")
        screen.click("Ajouter une plage")
        screen.click("Enregistrer les horaires")
        // 22:00 to 07:00 crosses midnight, so the save fails with the generic invalid-data message
        // and the slot is deleted before the next try.
        screen.awaitText("Certaines informations sont invalides.")
        screen.click("Supprimer")
        screen.click("Ajouter une plage")
        screen.type("Début", "08:00")
        screen.type("Fin", "09:00")
        screen.click("Ajouter une plage")
        screen.click("Enregistrer les horaires")
        screen.awaitText("Horaires enregistrés.")
        assertTrue(screen.shows("08:00 – 09:00"))

        // After the save, the model's schedule must be enabled and have no unsaved edits left.
        val saved = model.security.value.schedule!!
        assertTrue(saved.enabled)
        // Seven nights, each split at midnight.
        assertEquals(14, saved.slots.count { it.presetKey == "sleep" })
        // Slots without a preset key are custom; only 08:00–09:00 may remain, so the refused
        // overnight slot was not kept.
        assertEquals(listOf("08:00" to "09:00"), saved.slots.filter { it.presetKey == null }.map { it.start to it.end })
        assertFalse(model.security.value.scheduleDirty)
    }
}
