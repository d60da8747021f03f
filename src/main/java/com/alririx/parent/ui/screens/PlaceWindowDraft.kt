package com.alririx.parent.ui.screens

/** Borrador de ventana: horas en texto editable, un solo día (`dayOfWeek`). */
private data class PlaceWindowDraft(
    val key: Long,
    val dayOfWeek: Int,
    val start: String,
    val end: String,
    val arrival: String,
    val enabled: Boolean = true,
)
