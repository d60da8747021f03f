package com.alririx.parent.push

import android.content.Context

/**
 * The FCM token in the app's private preferences, and the token last registered with the server.
 * Plain (non-suspend) calls, because FirebaseMessagingService.onNewToken saves from its own thread.
 */
object PushTokenStore {
    private const val FILE = "parent_push"
    private const val KEY_TOKEN = "token"
    private const val KEY_REGISTERED = "registered_token"

    fun read(context: Context): String? = prefs(context).getString(KEY_TOKEN, null)?.takeIf(String::isNotBlank)

    fun save(context: Context, token: String) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply()
    }

    fun markRegistered(context: Context, token: String) {
        prefs(context).edit().putString(KEY_TOKEN, token).putString(KEY_REGISTERED, token).apply()
    }

    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
