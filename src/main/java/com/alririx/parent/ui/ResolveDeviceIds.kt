/*
 * Looks up every child's device id in parallel and maps each child id to its result, which may be
 * null.
 */
package com.alririx.parent.ui

import com.alririx.parent.data.DemoChild
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun ParentViewModel.resolveDeviceIds(children: List<DemoChild>): Map<String, String?> =
    coroutineScope {
        // With duplicate child ids, toMap keeps the last result.
        children
            .map { child -> async { child.id to resolveDeviceId(child) } }
            .awaitAll()
            .toMap()
    }
