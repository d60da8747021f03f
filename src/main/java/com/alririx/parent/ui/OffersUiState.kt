/*
 * Holds partner offers with their optional child and coordinates, plus loading and error flags.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.PartnerOffer

/**
 * Every field has a default, so OffersUiState() means no offers and no load in progress.
 */
data class OffersUiState(
    val childId: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val offers: List<PartnerOffer> = emptyList(),
    val loading: Boolean = false,
    val error: Boolean = false,
)
