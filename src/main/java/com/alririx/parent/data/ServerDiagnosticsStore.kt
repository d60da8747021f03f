/*
 * Keeps the latest server outcome in a Preferences DataStore and exposes it as a flow of
 * ServerDiagnostics. A success keeps only its timestamp and erases the failure fields, while a
 * failure overwrites problem, status code and message but leaves the last success time in place.
 * Writers call recordSuccess, recordFailure or clear, each as a single edit transaction, and
 * collectors of data see the result.
 */
package com.alririx.parent.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.alririx.parent.ui.ServerDiagnostics
import com.alririx.parent.ui.ServerProblem
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

internal val Context.serverDiagnosticsStore by preferencesDataStore(name = "server_diagnostics")

class ServerDiagnosticsStore(context: Context) {

    // The application context is used so the store does not hold on to an activity or other
    // short-lived context.
    private val store = context.applicationContext.serverDiagnosticsStore

    // A stored problem name that matches no ServerProblem constant maps to NONE instead of failing
    // the flow, and absent keys yield null fields.
    val data: Flow<ServerDiagnostics> = store.data
        // A read failure falls back to empty preferences; anything else is rethrown.
        .catch { error -> if (error is IOException) emit(emptyPreferences()) else throw error }
        .map { preferences ->
            ServerDiagnostics(
                problem = preferences[Keys.PROBLEM]
                    ?.let { raw -> runCatching { ServerProblem.valueOf(raw) }.getOrNull() }
                    ?: ServerProblem.NONE,
                statusCode = preferences[Keys.STATUS_CODE],
                message = preferences[Keys.MESSAGE],
                lastSuccessAtMillis = preferences[Keys.LAST_SUCCESS],
                lastFailureAtMillis = preferences[Keys.LAST_FAILURE],
            )
        }

    suspend fun recordSuccess(atMillis: Long) {
        store.edit { preferences ->
            preferences[Keys.LAST_SUCCESS] = atMillis
            // Removing the failure fields means a newer success never shows alongside an older
            // error.
            preferences.remove(Keys.PROBLEM)
            preferences.remove(Keys.STATUS_CODE)
            preferences.remove(Keys.MESSAGE)
            preferences.remove(Keys.LAST_FAILURE)
        }
    }

    suspend fun recordFailure(problem: ServerProblem, statusCode: Int?, message: String?, atMillis: Long) {
        store.edit { preferences ->
            preferences[Keys.PROBLEM] = problem.name
            // Removing the key on null stops an earlier failure's status code from carrying over
            // to this one.
            if (statusCode != null) preferences[Keys.STATUS_CODE] = statusCode else preferences.remove(Keys.STATUS_CODE)
            // The message is trimmed and capped at 300 characters, and a blank or null message
            // removes the key: "  timeout \n" is stored as "timeout", and a 500-character message
            // keeps its first 300.
            message?.trim()?.takeIf { it.isNotBlank() }?.take(300)?.let { preferences[Keys.MESSAGE] = it } ?: preferences.remove(Keys.MESSAGE)
            // LAST_SUCCESS is left untouched, so both timestamps can be present at once.
            preferences[Keys.LAST_FAILURE] = atMillis
        }
    }

    suspend fun clear() {
        // With every key removed, data reports NONE and null for all other fields.
        store.edit { it.clear() }
    }

    private object Keys {
        val PROBLEM = stringPreferencesKey("problem")
        val STATUS_CODE = intPreferencesKey("status_code")
        val MESSAGE = stringPreferencesKey("message")
        val LAST_SUCCESS = longPreferencesKey("last_success")
        val LAST_FAILURE = longPreferencesKey("last_failure")
    }
}
