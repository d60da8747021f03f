package com.alririx.parent.ui

import com.alririx.parent.data.ParentPrefs

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that mirrors stored [ParentPrefs] into the [ParentViewModel] state
 * and marks the preferences as loaded.
 */
internal class PrefsCollector(
    private val model: ParentViewModel,
) : FlowCollector<ParentPrefs> {
    override suspend fun emit(value: ParentPrefs) {
        model._prefs.value = value
        // Take the persisted active child only if none has been chosen yet.
        if (model._activeChildId.value == null) {
            model._activeChildId.value = value.activeChildId
        }
        // Set last, so anything observing loaded already sees the prefs and active child from this
        // emission.
        model._loaded.value = true
    }
}
