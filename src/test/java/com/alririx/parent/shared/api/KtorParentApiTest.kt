/*
 * Exercises KtorParentApi against the harness's test server, with an in-memory token store that
 * the client writes to and the tests inspect directly. The tests cover the register, logout and
 * login cycle, a single shared refresh when access tokens expire, clearing of the store when the
 * refresh token is rejected, the status and message carried by ApiException, and a refused
 * connection.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.AppHarness
import com.alririx.parent.shared.session.MemoryTokenStore
import java.io.IOException
import java.net.ServerSocket
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// On the Robolectric host like the app: OkHttp on a bare JVM would find android.os.Build on the
// class path and fail to initialise it for the tests that follow.
@RunWith(RobolectricTestRunner::class)
class KtorParentApiTest {

    @get:Rule
    val app = AppHarness()
    private val server get() = app.server
    /**
     * The client below receives this same instance, so each test can see which tokens the client
     * saved or cleared.
     */
    private val store = MemoryTokenStore()
    /**
     * Lazy, so the base URL is read only when a test first uses the client, which happens after
     * the rule has started.
     */
    private val api by lazy { KtorParentApi(server.baseUrl, store) }

    /**
     * Runs the suspending call to completion and returns the ApiException it throws. The test
     * fails if the call returns normally or throws any other type.
     */
    private fun <T> apiError(block: suspend () -> T): ApiException =
        assertThrows(ApiException::class.java) { runBlocking { block() } }

    @Test
    fun registerThenLogInAndCallWithTheSession(): Unit = runBlocking {
        // The mixed-case address comes back lower-cased, so the later login with the lower-case
        // form reaches the same account.
        val user = api.register("Maman@Example.org", "secret-123", "Maman")
        assertEquals("maman@example.org", user.email)
        // Logout must both empty the store and make hasSession false.
        api.logout()
        assertNull(store.tokens)
        assertFalse(api.hasSession())

        assertEquals("Maman", api.login("maman@example.org", "secret-123").displayName)
        assertTrue(api.hasSession())
        val child = api.createChild(CreateChildRequest("Lina", 2016, "confetti"))
        assertEquals(listOf(child), api.children())
        assertEquals("confetti", api.children().single().theme.wireValue)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnceAndTheCallsRetried(): Unit = runBlocking {
        api.register("papa@example.org", "secret-123", "Papa")
        val before = store.tokens!!
        server.expireAccessTokens()
        // All three concurrent calls meet the expired access token. The server counting exactly
        // one refresh shows that they shared it. The stored refresh token differs afterwards, so
        // the rotated token was saved.
        val answers = List(3) { async { api.me() } }.awaitAll()
        answers.forEach { assertEquals("papa@example.org", it.email) }
        assertEquals(1, server.refreshCount)
        assertNotEquals(before.refreshToken, store.tokens!!.refreshToken)
    }

    @Test
    fun aRejectedRefreshTokenClearsTheStoreAndSurfacesAs401(): Unit = runBlocking {
        api.register("p@example.org", "secret-123", "P")
        // Once sessions are revoked, the first call's refresh is rejected, so it reports 401 and
        // empties the store. The second call finds nothing stored and also reports 401.
        server.revokeSessions()
        assertEquals(401, apiError { api.children() }.statusCode)
        assertNull(store.tokens)
        assertEquals(401, apiError { api.children() }.statusCode)
    }

    @Test
    fun errorAnswersCarryTheirDetail() {
        runBlocking { api.register("p@example.org", "secret-123", "P") }
        // Registering an address that is already taken gives 409 with the server's message. A
        // failed login gives 401 but leaves the earlier session in the store.
        val taken = apiError { api.register("p@example.org", "other-pass", "Q") }
        assertEquals(409, taken.statusCode)
        assertEquals("Cette adresse e-mail est déjà utilisée", taken.message)
        assertEquals(401, apiError { api.login("p@example.org", "wrong-pass") }.statusCode)
        assertNotNull(store.tokens)
        val missing = apiError { api.deviceSecurity("nobody", "nothing") }
        assertEquals(404 to "Enfant introuvable", missing.statusCode to missing.message)
    }

    @Test
    fun aRefusedConnectionStaysAnIOException() {
        // Binding port 0 and closing the socket at once yields a local port with no listener, so
        // the connection is refused and the call throws IOException.
        val closedPort = ServerSocket(0).use { it.localPort }
        val offline = KtorParentApi("http://127.0.0.1:$closedPort/", MemoryTokenStore())
        assertThrows(IOException::class.java) { runBlocking { offline.login("p@example.org", "secret-123") } }
    }
}
