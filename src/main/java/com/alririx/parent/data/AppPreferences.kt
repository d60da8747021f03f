/*
 * Keeps the parent app's settings in one preferences DataStore and exposes them as a single
 * ParentPrefs flow. Each setter runs one atomic edit, after which data emits the updated snapshot.
 * Missing keys fall back to defaults: false flags, an empty name, the "aventure" theme, and a null
 * birth year when the stored year is zero or less. Orbit rotations and day-sheet fractions are
 * per-id maps packed into one string of "id=value" entries joined by '|'. They are decoded,
 * changed and re-encoded inside the edit, so entries for other ids survive.
 */
package com.alririx.parent.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.alririx.parent.shared.model.ParentUser
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The delegate yields one DataStore for the file parent_prefs. The class reaches it through
 * applicationContext, so every instance shares it.
 */
internal val Context.parentPreferencesStore: DataStore<Preferences> by preferencesDataStore(name = "parent_prefs")

/**
 * Parent-side information (DataStore preferences).
 */
class AppPreferences(context: Context) {

    private val store = context.applicationContext.parentPreferencesStore

    /**
     * Preferences gathered into a single [ParentPrefs]; a read error
     * (`IOException`) gives empty preferences.
     */
    val data: Flow<ParentPrefs> = store.data
        .catch {
            // Any other exception is rethrown to collectors, so only read failures are masked.
            if (it is IOException) emit(
                emptyPreferences()
            ) else throw it
        }
        .map { p: Preferences ->
            ParentPrefs(
                onboardingCompleted = p[Keys.ONBOARDING_COMPLETED] ?: false,
                childName = p[Keys.CHILD_NAME] ?: "",
                childBirthYear = p[Keys.CHILD_BIRTH_YEAR]?.takeIf { it > 0 },
                childTheme = p[Keys.CHILD_THEME] ?: "aventure",
                activeChildId = p[Keys.ACTIVE_CHILD_ID],
                notificationsAsked = p[Keys.NOTIFICATIONS_ASKED] ?: false,
                orbitRotations = decodeOrbitRotations(p[Keys.ORBIT_ROTATIONS]),
                daySheetFractions = decodeDaySheetFractions(p[Keys.DAY_SHEET_FRACTIONS]),
                account = p[Keys.ACCOUNT_ID]?.let { id ->
                    ParentAccount(
                        id = id,
                        email = p[Keys.ACCOUNT_EMAIL] ?: "",
                        displayName = p[Keys.ACCOUNT_NAME] ?: "",
                    )
                },
            )
        }

    // The name is trimmed before storage. A null birth year removes an earlier one instead of
    // keeping it, and all four keys change in one transaction.
    suspend fun completeOnboarding(childName: String, childBirthYear: Int?, childTheme: String) {
        store.edit {
            it[Keys.ONBOARDING_COMPLETED] = true
            it[Keys.CHILD_NAME] = childName.trim()
            if (childBirthYear != null) it[Keys.CHILD_BIRTH_YEAR] = childBirthYear
            else it.remove(Keys.CHILD_BIRTH_YEAR)
            it[Keys.CHILD_THEME] = childTheme
        }
    }

    /**
     * Sets the onboarding-completed flag without entering a child. Idempotent.
     */
    suspend fun completeOnboardingForExistingAccount() {
        store.edit { it[Keys.ONBOARDING_COMPLETED] = true }
    }

    /** Remembers the active child; [data] re-emits the new value. */
    suspend fun setActiveChild(childId: String) {
        store.edit { it[Keys.ACTIVE_CHILD_ID] = childId }
    }

    suspend fun markNotificationsAsked() {
        store.edit { it[Keys.NOTIFICATIONS_ASKED] = true }
    }

    // Unlike the completion helpers, this can also reset the flag to false. The child name, theme
    // and other keys stay untouched.
    suspend fun setOnboardingCompleted(completed: Boolean) {
        store.edit { it[Keys.ONBOARDING_COMPLETED] = completed }
    }

    /** Remembers the parent account's identity. */
    suspend fun saveAccount(user: ParentUser) {
        // data builds an account whenever ACCOUNT_ID is present, reading a missing email or name
        // as empty.
        store.edit {
            it[Keys.ACCOUNT_ID] = user.id
            it[Keys.ACCOUNT_EMAIL] = user.email
            it[Keys.ACCOUNT_NAME] = user.displayName
        }
    }

    suspend fun clearAccount() {
        // Removing ACCOUNT_ID alone would already make data report no account. The other two keys
        // are removed as well so no stale email or name lingers.
        store.edit {
            it.remove(Keys.ACCOUNT_ID)
            it.remove(Keys.ACCOUNT_EMAIL)
            it.remove(Keys.ACCOUNT_NAME)
        }
    }

    /**
     * Persists a mascot's orbit rotation. No-op if [childId] is blank.
     */
    suspend fun setOrbitRotation(childId: String, degrees: Float) {
        if (childId.isBlank()) return
        store.edit {
            // Decoding inside the same edit keeps other children's rotations. A corrupt stored
            // string keeps only its valid entries.
            val map = decodeOrbitRotations(it[Keys.ORBIT_ROTATIONS]).toMutableMap()
            map[childId] = degrees
            // Example: a stored "c1=90.0" plus c2 at 45f is written back as "c1=90.0|c2=45.0".
            it[Keys.ORBIT_ROTATIONS] = map.entries.joinToString("|") { e -> "${e.key}=${e.value}" }
        }
    }

    /**
     * Persists the height fraction of the day plan sheet of account
     * [accountId], bounded by `clampDaySheetFraction`. No-op if [accountId] is blank.
     */
    suspend fun setDaySheetFraction(accountId: String, fraction: Float) {
        if (accountId.isBlank()) return
        store.edit {
            val map = decodeDaySheetFractions(it[Keys.DAY_SHEET_FRACTIONS]).toMutableMap()
            // The value is clamped here and again by the encoder. Example: 0.95 is stored as 0.8.
            map[accountId] = clampDaySheetFraction(fraction)
            it[Keys.DAY_SHEET_FRACTIONS] = encodeDaySheetFractions(map)
        }
    }

    /**
     * Decodes TOLERATING ANYTHING that is not a valid entry (a corrupt preference
     * does not prevent saving a valid rotation):
     * - `lastIndexOf('=')`: splits at the LAST occurrence of an equals sign;
     * - entries without `=`, without a numeric angle, or with an empty key are skipped one by one.
     */
    private fun decodeOrbitRotations(raw: String?): Map<String, Float> {
        if (raw.isNullOrBlank()) return emptyMap()
        return raw.split('|')
            .mapNotNull { entry ->
                val eq = entry.lastIndexOf('=')
                // An index of 0 means an empty id and -1 means no '='; both are skipped. Example:
                // "a=b=12.5" yields id "a=b" with angle 12.5.
                if (eq <= 0) return@mapNotNull null
                val id = entry.substring(0, eq)
                val delta = entry.substring(eq + 1).toFloatOrNull() ?: return@mapNotNull null
                if (id.isBlank()) null else id to delta
            }
            .toMap()
    }

    // These names are the identifiers stored on disk. Renaming one leaves its earlier value
    // unread.
    private object Keys {
        val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
        val CHILD_NAME = stringPreferencesKey("child_name")
        val CHILD_BIRTH_YEAR = intPreferencesKey("child_birth_year")
        val CHILD_THEME = stringPreferencesKey("child_theme")
        val ACTIVE_CHILD_ID = stringPreferencesKey("active_child_id")
        val NOTIFICATIONS_ASKED = booleanPreferencesKey("notifications_asked")
        val ORBIT_ROTATIONS = stringPreferencesKey("orbit_rotations")
        val DAY_SHEET_FRACTIONS = stringPreferencesKey("day_sheet_fractions")
        val ACCOUNT_ID = stringPreferencesKey("account_id")
        val ACCOUNT_EMAIL = stringPreferencesKey("account_email")
        val ACCOUNT_NAME = stringPreferencesKey("account_name")
    }
}
