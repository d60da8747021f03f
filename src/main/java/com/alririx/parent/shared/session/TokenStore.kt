package com.alririx.parent.shared.session

import com.alririx.parent.shared.model.AuthTokens

/**
 * Persists the auth tokens. Shared code only depends on this interface so it stays
 * platform-free. All operations are `suspend` so an implementation may switch dispatchers
 * without blocking the caller.
 */
interface TokenStore {
    suspend fun save(tokens: AuthTokens)
    /**
     * Null means no stored session, which SessionManager treats as unauthenticated.
     */
    suspend fun load(): AuthTokens?
    suspend fun clear()
}
