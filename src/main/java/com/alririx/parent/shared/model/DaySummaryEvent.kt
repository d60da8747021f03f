/*
 * Serializable sealed event base: each subtype supplies a start string and an end that may be
 * null.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
sealed class DaySummaryEvent {
    abstract val start: String
    abstract val end: String?
}
