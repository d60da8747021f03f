package com.alririx.parent.ui.screens

/**
 * Where a child feature entry leads.
 */
internal enum class FeatureTarget { MAP, PLACES, TRIPS, ALERTS, PLAN, PLACEHOLDER }
