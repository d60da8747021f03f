/*
 * Calls checkConnection once a minute until the calling coroutine is cancelled.
 */
package com.alririx.parent.ui

suspend fun pollConnection(viewModel: ParentViewModel) {
    while (true) {
        kotlinx.coroutines.delay(60_000L)
        viewModel.checkConnection()
    }
}
