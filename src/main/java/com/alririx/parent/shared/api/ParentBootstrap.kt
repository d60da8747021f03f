/*
 * Groups a parent's bootstrap data with lookups: devices by child id, locations by device id, and
 * error keys that mark failed sections.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Child
import com.alririx.parent.shared.model.Device
import com.alririx.parent.shared.model.DeviceLocation

data class ParentBootstrap(
    val children: List<Child>,
    val devices: Map<String, List<Device>>,
    val locations: Map<String, DeviceLocation?>,
    val alerts: ParentBootstrapAlerts?,
    val errors: Map<String, String>,
) {
    fun devicesFor(childId: String): List<Device> = devices[childId].orEmpty()

    /**
     * Null means either the device has no entry or its stored location is null.
     */
    fun locationFor(deviceId: String): DeviceLocation? = locations[deviceId]

    fun sectionFailed(section: String): Boolean = section in errors
}
