/*
 * Selects the SOLO or FAMILY map, the two maps MapLocationStatus describes.
 */
package com.alririx.parent.ui

enum class MapMode { SOLO, FAMILY }
