@file:JvmName("ServerDiagnosticsStoreKt")

package com.alririx.parent.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at top level so the process holds a single store for this file.
 */
internal val Context.serverDiagnosticsStore by preferencesDataStore(name = "server_diagnostics")
