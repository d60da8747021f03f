/*
 * Groups the children list, string-keyed device lists and locations, optional alerts and two
 * readiness flags into one immutable value.
 */
package com.alririx.parent.ui

import com.alririx.parent.data.DemoChild
import com.alririx.parent.shared.api.ParentBootstrapAlerts
import com.alririx.parent.shared.model.Device
import com.alririx.parent.shared.model.DeviceLocation

/**
 * Private to this file; only alerts may be null.
 */
private data class FamilySnapshot(
    val children: List<DemoChild>,
    val devices: Map<String, List<Device>>,
    val locations: Map<String, DeviceLocation>,
    val alerts: ParentBootstrapAlerts?,
    val alertsDisabled: Boolean,
    val locationsReady: Boolean,
)
