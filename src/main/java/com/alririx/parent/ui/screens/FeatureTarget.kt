package com.alririx.parent.ui.screens

/**
 * Private at top level, so only code in this same file can use these targets.
 */
private enum class FeatureTarget { MAP, PLACES, ALERTS, PLAN, PLACEHOLDER }
