/*
 * Runs KeystoreTokenStore under Robolectric. It checks that a new instance over the same
 * application context reads back saved tokens, that clear removes them, and that unreadable stored
 * data reads as no session.
 */
package com.alririx.parent.shared.session

import com.alririx.parent.AppHarness
import android.content.Context
import com.alririx.parent.shared.model.AuthTokens
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeystoreTokenStoreTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val tokens = AuthTokens("access", "refresh", expiresInSeconds = 900, obtainedAtEpochSeconds = 42)

    @get:Rule
    val app = AppHarness()

    @Test
    fun savedTokensSurviveANewStoreAndClearEmptiesIt(): Unit = runBlocking {
        KeystoreTokenStore(context).save(tokens)
        val reopened = KeystoreTokenStore(context)
        assertEquals(tokens, reopened.load())
        reopened.clear()
        assertNull(KeystoreTokenStore(context).load())
    }

    @Test
    fun unreadableStoredDataReadsAsNoSession(): Unit = runBlocking {
        // Writes straight to the preferences file and key the store reads, using a value the store
        // did not write itself. load must return null rather than throw.
        context.getSharedPreferences("parent_tokens", Context.MODE_PRIVATE).edit().putString("tokens", "bm90IGEgdG9rZW4=").commit()
        assertNull(KeystoreTokenStore(context).load())
    }
}
