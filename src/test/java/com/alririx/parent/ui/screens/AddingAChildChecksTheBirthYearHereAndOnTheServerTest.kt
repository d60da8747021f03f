/*
 * Drives AddChildScreen in French on a tall window. A birth year outside the screen's range is
 * rejected locally. One accepted by the screen but refused by the server shows the server's error.
 * A valid year creates the child and reports its id.
 */
package com.alririx.parent.ui.screens

import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.account
import com.alririx.parent.signedIn
import com.alririx.parent.show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding, sign-in, home, family, add child and pairing, through their screens: one job a class, each in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h3000dp")
class AddingAChildChecksTheBirthYearHereAndOnTheServerTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    @Test
    fun addingAChildChecksTheBirthYearHereAndOnTheServer() {
        app.account()
        val model = app.signedIn()
        var created: String? = null
        // onCreated receives the new child's id, and while it stays null no child was reported as
        // created.
        screen.show(model) { AddChildScreen(model, onBack = {}, onCreated = { created = it }) }
        screen.type("Prénom", "Sara")
        // This year fails the screen's own check, and its message appears at once.
        screen.type("Année de naissance", "1985")
        screen.click("Ajouter l'enfant")
        assertTrue(screen.shows("Année de naissance invalide."))

        // Within the screen's years but before the server's.
        screen.type("Année de naissance", "1995")
        screen.click("Ajouter l'enfant")
        screen.awaitText("Certaines informations sont invalides.")
        assertNull(created)

        // A valid year creates the child, and the id passed to onCreated matches the model's only
        // child.
        screen.type("Année de naissance", "2016")
        screen.click("Ajouter l'enfant")
        app.awaitUntil { created != null }
        assertEquals(listOf("Sara"), model.children.value.map { it.name })
        assertEquals(created, model.children.value.single().id)
    }
}
