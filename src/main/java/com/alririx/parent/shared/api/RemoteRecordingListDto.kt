/*
 * Wraps decoded recording entries and a count, each defaulting when absent.
 */
package com.alririx.parent.shared.api

import kotlinx.serialization.Serializable

@Serializable
data class RemoteRecordingListDto(
    val recordings: List<RemoteRecordingDto> = emptyList(),
    val count: Int = 0,
)
