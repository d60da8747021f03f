package com.alririx.parent.ui

/** Фаза загрузки последней позиции для SOLO Map / Family карты. */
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
