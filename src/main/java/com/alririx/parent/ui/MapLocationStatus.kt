package com.alririx.parent.ui

/** Loading phase of the last position for the SOLO Map / Family map. */
enum class MapLocationStatus {
    IDLE,
    LOADING,
    READY,
    /**
     * EMPTY, NO_DEVICE and ERROR are separate values, so the map can tell each outcome apart.
     */
    EMPTY,
    NO_DEVICE,
    ERROR,
}
