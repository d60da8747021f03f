package com.alririx.parent.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields a single store per process for the "parent_prefs" file.
 */
internal val Context.parentPreferencesStore: DataStore<Preferences> by preferencesDataStore(name = "parent_prefs")
