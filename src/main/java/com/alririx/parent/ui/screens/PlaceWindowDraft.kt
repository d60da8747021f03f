package com.alririx.parent.ui.screens

/** A time window being edited: its hours as editable text, for one day (`dayOfWeek`, 0 = Monday). */
internal data class PlaceWindowDraft(
    val key: Long,
    val dayOfWeek: Int,
    val start: String,
    val end: String,
    val arrival: String,
    val enabled: Boolean = true,
)
