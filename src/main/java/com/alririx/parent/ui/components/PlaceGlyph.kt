package com.alririx.parent.ui.components

/** The glyph shown inside a place pin's ring. */
internal enum class PlaceGlyph {
    /**
     * Reordering these entries changes each glyph's ordinal and entries position.
     */
    HOME,
    SCHOOL,
    PARK,
    HEART,
    FOOD,
    CAFE,
    SHOP,
    HEALTH,
    HOTEL,
    STAR,
    CINEMA,
    BANK,
    FUEL,
    WORSHIP,
}
