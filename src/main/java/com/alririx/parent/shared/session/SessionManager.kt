package com.alririx.parent.shared.session

import com.alririx.parent.shared.api.ApiException
import com.alririx.parent.shared.model.AuthTokens
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Session manager: serializes token refresh behind a Mutex so concurrent callers only trigger
 * ONE refresh, persists every rotated token set to the [TokenStore], and CLEARS the store when
 * the refresh token is rejected so the app falls through to re-auth.
 *
 * The refresh implementation is injected as a plain `suspend` lambda (takes the refresh token,
 * returns the new [AuthTokens]).
 */
class SessionManager(
    private val tokenStore: TokenStore,
    private val refreshCall: suspend (refreshToken: String) -> AuthTokens,
) {
    private val mutex = Mutex()

    // Non-null while a refresh is in flight. Every caller that needs a refresh awaits the SAME
    // Deferred (the single-flight gate), so concurrent callers collapse into one
    // refreshCall and one shared outcome (the new tokens, or unauthenticated after a rejection).
    private var inFlight: CompletableDeferred<AuthTokens?>? = null

    /** The currently stored token set, or null when unauthenticated. */
    suspend fun currentTokens(): AuthTokens? = tokenStore.load()

    /** The current access token, or null when unauthenticated. */
    suspend fun accessToken(): String? = tokenStore.load()?.accessToken

    /**
     * Refreshes the session under the single-flight gate and returns the NEW tokens (also persisted),
     * or null after clearing the store when the refresh token is rejected. Concurrent callers
     * share one in-flight refresh instead of each calling [refreshCall] with the same refresh token.
     */
    suspend fun refresh(): AuthTokens? {
        // Created before taking the lock so it can be published as the gate in one step if this
        // caller becomes the leader.
        val myDeferred = CompletableDeferred<AuthTokens?>()
        val isLeader: Boolean
        val deferred = mutex.withLock {
            val existing = inFlight
            if (existing == null) {
                inFlight = myDeferred
                isLeader = true
                myDeferred
            } else {
                isLeader = false
                existing
            }
        }
        // Followers get the leader's outcome, and await rethrows the leader's transient error.
        if (!isLeader) return deferred.await()

        return try {
            // With nothing stored there is no refresh token to send, so waiters and the caller see
            // unauthenticated.
            val stored = tokenStore.load() ?: run {
                deferred.complete(null)
                return null
            }
            val fresh = refreshCall(stored.refreshToken)
            // Saved before completing so a waiter that reloads the store afterwards sees the
            // rotated set, and only while this gate is open: a logout during the call closed it,
            // so the fresh set must not bring the session back.
            val open = mutex.withLock {
                (inFlight === deferred).also { if (it) tokenStore.save(fresh) }
            }
            if (!open) return null
            deferred.complete(fresh)
            fresh
        } catch (error: Throwable) {
            if (error.isDefinitiveAuthRejection()) {
                // The refresh token is explicitly rejected → clear + re-auth.
                tokenStore.clear()
                // If clear() already completed this gate, this complete is a no-op.
                deferred.complete(null)
                null
            } else {
                // Any other failure must NOT log the user out.
                deferred.completeExceptionally(error)
                throw error
            }
        } finally {
            mutex.withLock {
                // Identity check: clear() may have reset the gate and a newer refresh may own it,
                // so only this leader's own gate is dropped.
                if (inFlight === deferred) inFlight = null
            }
        }
    }

    /**
     * True only for an explicit auth rejection (400/401/403) reported as an [ApiException] — the
     * signal to clear the session. Other statuses and other exceptions propagate as transient,
     * so they never wipe a valid session.
     */
    private fun Throwable.isDefinitiveAuthRejection(): Boolean =
        this is ApiException &&
            (statusCode == 400 || statusCode == 401 || statusCode == 403)

    /** Terminal clear: removes the stored tokens. */
    suspend fun clear() {
        // Store is emptied before waking waiters, so a woken caller that reloads finds no session;
        // both under the lock, so an in-flight refresh cannot save in between.
        mutex.withLock {
            tokenStore.clear()
            // Wake any waiter parked on an in-flight refresh: the session is gone, so it is
            // unauthenticated.
            inFlight?.complete(null)
            inFlight = null
        }
    }
}
