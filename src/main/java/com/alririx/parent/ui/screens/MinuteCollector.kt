/*
 * Collects an Int flow into a Compose int state, storing each value at once and then suspending
 * the collector 150 ms before the next.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class MinuteCollector(
    private val dayMapMinute: MutableIntState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        dayMapMinute.intValue = value
        // Short pause between consecutive minute updates.
        delay(150L)
    }
}
