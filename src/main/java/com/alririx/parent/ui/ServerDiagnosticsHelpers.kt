/*
 * Sorts failures into ServerProblem categories and reports whole minutes elapsed since a
 * diagnostic timestamp.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.api.ApiException
import java.io.IOException

fun Throwable.toServerProblem(): ServerProblem =
    when (this) {
        is ApiException -> when (statusCode) {
            401, 403 -> ServerProblem.SESSION
            408 -> ServerProblem.NETWORK
            in 500..599 -> ServerProblem.SERVER
            else -> ServerProblem.UNKNOWN
        }
        is IOException -> ServerProblem.NETWORK
        else -> ServerProblem.UNKNOWN
    }

/**
 * Example: 150_000 ms elapsed gives 2; a future timestamp clamps to 0; null stays null.
 */
fun diagnosticMinutesAgo(epochMillis: Long?, nowMillis: Long): Long? =
    epochMillis?.let { ((nowMillis - it) / 60_000L).coerceAtLeast(0L) }
