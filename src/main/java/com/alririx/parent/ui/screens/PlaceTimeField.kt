/*
 * Selects one of a window draft's three time texts: start, end or arrival.
 */
package com.alririx.parent.ui.screens

internal enum class PlaceTimeField { Start, End, Arrival }
