/*
 * Drives SessionManager with an in-memory store and a refresh lambda the test controls. It checks
 * that concurrent callers share one refresh, that rejected refresh tokens clear the store while
 * transient errors keep it, that an empty store never calls the lambda, and that clear releases a
 * waiting caller.
 */
package com.alririx.parent.shared.session

import com.alririx.parent.shared.api.ApiException
import com.alririx.parent.shared.model.AuthTokens
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class SessionManagerTest {

    private val old = AuthTokens(accessToken = "a1", refreshToken = "r1")
    private val fresh = AuthTokens(accessToken = "a2", refreshToken = "r2")

    @Test
    fun concurrentCallersShareOneRefreshAndTheRotatedTokensAreStored(): Unit = runBlocking {
        val store = MemoryTokenStore(old)
        // The gate keeps the refresh lambda suspended, so all three callers arrive while one
        // refresh is in flight.
        val gate = CompletableDeferred<Unit>()
        val sent = mutableListOf<String>()
        val manager = SessionManager(store) { refreshToken ->
            sent += refreshToken
            gate.await()
            fresh
        }
        val callers = List(3) { async { manager.refresh() } }
        // On runBlocking's single thread, the yields let each started coroutine run up to its
        // suspension before the gate opens.
        repeat(5) { yield() }
        gate.complete(Unit)
        val results = callers.awaitAll()

        // Exactly one request was sent, carrying the old refresh token. Every caller got the very
        // same token object, and the store holds it.
        assertEquals(listOf("r1"), sent)
        results.forEach { assertSame(fresh, it) }
        assertEquals(fresh, store.tokens)
        assertEquals("a2", manager.accessToken())
    }

    @Test
    fun rejectedRefreshTokenClearsTheStoreAndOtherErrorsKeepIt(): Unit = runBlocking {
        // A 400, 401 or 403 from the refresh means the refresh token is rejected: refresh returns
        // null and the store is emptied.
        for (status in listOf(400, 401, 403)) {
            val store = MemoryTokenStore(old)
            val manager = SessionManager(store) { throw ApiException(status, "refresh rejected") }
            assertNull(manager.refresh())
            assertNull(store.tokens)
        }
        // A 500 or a network error reaches the caller as the same object, and the stored tokens
        // remain for a later attempt.
        for (error in listOf(ApiException(500, "server down"), IOException("no route"))) {
            val store = MemoryTokenStore(old)
            val manager = SessionManager(store) { throw error }
            try {
                manager.refresh()
                fail("a transient error must reach the caller")
            } catch (expected: Exception) {
                assertSame(error, expected)
            }
            assertEquals(old, store.tokens)
        }
    }

    @Test
    fun nothingStoredMeansUnauthenticatedWithoutARefreshCall(): Unit = runBlocking {
        var called = false
        // With no stored tokens, refresh returns null without invoking the lambda.
        val manager = SessionManager(MemoryTokenStore(null)) { called = true; fresh }
        assertNull(manager.refresh())
        assertTrue(!called)
    }

    @Test
    fun clearWakesAWaiterAsUnauthenticated(): Unit = runBlocking {
        val store = MemoryTokenStore(old)
        val gate = CompletableDeferred<Unit>()
        val manager = SessionManager(store) { gate.await(); fresh }
        // The leader starts the refresh and parks on the gate, and the follower then waits on that
        // refresh. clear resolves the follower as null. When the gate later opens, the leader's
        // result is not stored and it also returns null.
        val leader = async { manager.refresh() }
        repeat(3) { yield() }
        val follower = async { manager.refresh() }
        repeat(3) { yield() }
        manager.clear()
        assertNull(follower.await())
        assertNull(store.tokens)
        gate.complete(Unit)
        assertNull(leader.await())
        assertNull(store.tokens)
    }
}
