package com.alririx.parent.shared.model

/**
 * total is stored rather than taken from contacts.size, so they may differ.
 */
data class SurveillanceCallContacts(
    val total: Int,
    val contacts: List<SurveillanceCallContact>,
)
