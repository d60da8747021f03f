package com.alririx.parent.shared.session

import com.alririx.parent.shared.model.AuthTokens

/** A TokenStore for tests of the code that takes one. */
class MemoryTokenStore(var tokens: AuthTokens? = null) : TokenStore {
    override suspend fun save(tokens: AuthTokens) { this.tokens = tokens }
    override suspend fun load(): AuthTokens? = tokens
    override suspend fun clear() { tokens = null }
}
