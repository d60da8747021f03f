/*
 * Plain location and title of one offer to show on the map.
 */
package com.alririx.parent.ui.components

internal data class OfferPin(
    val offerId: String,
    val title: String,
    val latitude: Double,
    val longitude: Double
)
