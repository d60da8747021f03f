/*
 * Serializable record of a device's camera, encoder and screen limits, with derived properties
 * that combine camera and encoder support and turn it into display labels.
 */
package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceVideoCapabilities(
    val cameraMaxWidth: Int = 0,
    val cameraMaxHeight: Int = 0,
    val cameraMaxFps: Int = 0,
    val cameraSupports720p: Boolean = false,
    val cameraSupports1080p: Boolean = false,
    val cameraSupports4k: Boolean = false,
    val encoderMaxWidth: Int = 0,
    val encoderMaxHeight: Int = 0,
    val encoderSupports720p: Boolean = false,
    val encoderSupports1080p: Boolean = false,
    val encoderSupports4k: Boolean = false,
    val screenShortSide: Int = 0,
    val screenLongSide: Int = 0,
    val screenMaxCaptureLongSide: Int = 0,
    val maxCameraQuality: String = "auto",
    val fourK: Boolean = false
) {
    /**
     * True only when both camera and encoder report 720p support.
     */
    val supports720p: Boolean
        get() = cameraSupports720p && encoderSupports720p

    val supports1080p: Boolean
        get() = cameraSupports1080p && encoderSupports1080p

    val maxCameraLabel: String
        get() = when {
            // fourK is checked first and on its own, so it yields 4K even when the 1080p flags are
            // false.
            fourK -> "4K"
            supports1080p -> "1080p"
            supports720p -> "720p"
            else -> "Auto"
        }

    /**
     * Blank unless both sides are positive, so 1080 and 2400 give 1080×2400 while the zero
     * defaults give an empty string.
     */
    val screenLabel: String
        get() = if (screenShortSide > 0 && screenLongSide > 0) {
            "${screenShortSide}×${screenLongSide}"
        } else {
            ""
        }
}
