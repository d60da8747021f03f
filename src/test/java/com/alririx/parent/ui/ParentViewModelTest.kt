/*
 * Runs ParentViewModel under Robolectric against the harness server. It covers sign-in loading the
 * family, input and credential errors, a session rejected by the server, and onboarding creating
 * the first child. State changes arrive asynchronously, so each step waits on the model's state
 * flows through awaitUntil before asserting.
 */
package com.alririx.parent.ui

import com.alririx.parent.AppHarness
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentViewModelTest {

    @get:Rule
    val app = AppHarness()

    /** A family already on the server, made by another client of the same account. */
    private fun existingFamily(email: String, vararg children: String) = runBlocking {
        // A separate client with its own token store, so it shares only the server account with
        // the view model under test. runBlocking finishes all requests before returning.
        val other = KtorParentApi(app.server.baseUrl, MemoryTokenStore())
        other.register(email, "secret-123", "Parent")
        children.forEach { other.createChild(CreateChildRequest(it, 2015, "confetti")) }
    }

    /**
     * Every test waits for this before acting, so a restore still in progress cannot overwrite
     * what the test does next.
     */
    private fun ParentViewModel.awaitRestored() = app.awaitUntil { !auth.value.restoring }

    @Test
    fun signingInLoadsTheFamily() {
        val model = app.viewModel()
        model.awaitRestored()
        assertFalse(model.auth.value.hasSession)

        // Registering signs in directly, and a new account has no children.
        model.register("new@example.org", "secret-123", "Nouveau")
        app.awaitUntil { model.auth.value.user != null }
        assertTrue(model.children.value.isEmpty())
        model.logout()
        app.awaitUntil { !model.auth.value.hasSession }

        // Children made by the other client appear after login in creation order. The first
        // becomes active, and its theme supplies the active tokens.
        existingFamily("famille@example.org", "Lina", "Adam")
        model.login("famille@example.org", "secret-123")
        app.awaitUntil { model.children.value.size == 2 }
        assertEquals(listOf("Lina", "Adam"), model.children.value.map { it.name })
        assertEquals("Lina", model.activeChild.value?.name)
        assertEquals("confetti", model.activeTokens.value.id)
        assertEquals("famille@example.org", model.prefs.value.account?.email)
    }

    @Test
    fun wrongPasswordOrEmptyFieldGiveTheirAuthError() {
        existingFamily("p@example.org")
        val model = app.viewModel()
        model.awaitRestored()
        // An empty password sets the input error synchronously, so it is checked without waiting.
        // A wrong password needs the server round trip first.
        model.login("p@example.org", "")
        assertEquals(AuthError.INVALID_INPUT, model.auth.value.error)
        model.login("p@example.org", "wrong-pass")
        app.awaitUntil { !model.auth.value.loading }
        assertEquals(AuthError.INVALID_CREDENTIALS, model.auth.value.error)
        assertNull(model.auth.value.user)
    }

    @Test
    fun aSessionTheServerRejectsExpires() {
        val model = app.viewModel()
        model.awaitRestored()
        model.register("p@example.org", "secret-123", "P")
        app.awaitUntil { model.auth.value.user != null }
        // After revocation the refresh is rejected, so the model marks the session expired and
        // drops it. A second model built afterwards restores nothing, which shows the rejected
        // tokens were cleared from storage too.
        app.server.revokeSessions()
        model.refreshFamily()
        app.awaitUntil { model.auth.value.sessionExpired }
        assertFalse(model.auth.value.hasSession)

        // A new start finds no session left to restore.
        val restarted = app.viewModel()
        restarted.awaitRestored()
        assertFalse(restarted.auth.value.hasSession)
    }

    @Test
    fun completingOnboardingCreatesTheFirstChildAndStoresIt() {
        val model = app.viewModel()
        model.awaitRestored()
        model.register("p@example.org", "secret-123", "P")
        app.awaitUntil { model.auth.value.user != null }
        // Onboarding creates the child on the server and records its id, its name and completion
        // in prefs. A set activeChildId marks the end.
        model.completeOnboarding("Sara", 2017, "confetti", "fr")
        app.awaitUntil { model.prefs.value.activeChildId != null }
        assertTrue(model.prefs.value.onboardingCompleted)
        assertEquals("Sara", model.prefs.value.childName)
        assertEquals(model.children.value.single().id, model.prefs.value.activeChildId)
        assertFalse(model.onboarding.value.saving)
    }
}
