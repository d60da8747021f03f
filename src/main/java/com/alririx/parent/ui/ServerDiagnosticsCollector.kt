package com.alririx.parent.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Flow collector that forwards stored server diagnostics into the UI-observable slot,
 * preserving the current `checking` state.
 */
internal class ServerDiagnosticsCollector(
    private val model: ParentViewModel,
) : FlowCollector<ServerDiagnostics> {
    override suspend fun emit(value: ServerDiagnostics) {
        // Keeps the current checking flag, so a stored emission cannot end a check in progress.
        model._serverDiagnostics.update { prev -> value.copy(checking = prev.checking) }
    }
}
