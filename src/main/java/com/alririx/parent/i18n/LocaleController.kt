package com.alririx.parent.i18n

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.alririx.parent.shared.model.LanguageCatalog

/**
 * The app's language, through AppCompat's per-app locales. The choice is also kept in a private
 * preferences file: AppCompat only reaches the framework's per-app locale (API 33+) through a live
 * AppCompat activity and keeps it in memory only below API 33 (the manifest does not opt in to its
 * auto-store service), so before any activity, or after a restart on older versions, the stored
 * tag is what counts. Without a choice the app follows the phone's language where it has its texts,
 * French (its default resources) otherwise, and reports the catalog's default, "fr".
 */
object LocaleController {
    private const val FILE = "parent_locale"
    private const val KEY_TAG = "language_tag"

    private val catalog: LanguageCatalog = LanguageCatalog.Fallback

    /** Re-applies the stored choice when AppCompat has none (below API 33 it forgets across restarts). */
    fun initialize(context: Context) {
        val stored = storedTag(context) ?: return
        if (AppCompatDelegate.getApplicationLocales().isEmpty) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(stored))
        }
    }

    /** A tag of the catalog, never blank: the applied locale, else the stored choice, else "fr". */
    fun currentTag(context: Context): String {
        val applied = AppCompatDelegate.getApplicationLocales()[0]
        return applied?.let { supported(it.toLanguageTag()) ?: supported(it.language) }
            ?: storedTag(context)
            ?: catalog.defaultTag
    }

    /** Unknown or disabled tags are ignored. Activities are recreated in the new language. */
    fun setLanguage(context: Context, tag: String) {
        val chosen = supported(tag) ?: return
        prefs(context).edit().putString(KEY_TAG, chosen).apply()
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(chosen))
    }

    private fun storedTag(context: Context): String? = prefs(context).getString(KEY_TAG, null)?.let(::supported)

    private fun supported(tag: String): String? = tag.takeIf(catalog::isSupported)

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
