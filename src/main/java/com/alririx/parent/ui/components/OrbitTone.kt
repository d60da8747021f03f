/*
 * Fixed set of seven tones; each OrbitSpec selects one through its tone field.
 */
package com.alririx.parent.ui.components

internal enum class OrbitTone { SKY, SUN, ROSE, MINT, LILAC, PEACH, SCRIM }
