/*
 * Fetches the device list and the device's app list in parallel, then pairs the apps with that
 * device's policy mode.
 */
package com.alririx.parent.ui

import com.alririx.parent.shared.model.AppPolicyMode
import com.alririx.parent.shared.model.DeviceApp
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// If loading the device list fails, fallbackMode sets the policy mode.
@Suppress("TooGenericExceptionCaught")
internal suspend fun ParentViewModel.loadAppPolicy(
    childId: String,
    deviceId: String,
    fallbackMode: String
): Pair<AppPolicyMode, List<DeviceApp>> = coroutineScope {
    // runCatching keeps a device-list failure from cancelling the app load, but a failure in
    // loadAllDeviceApps still propagates.
    val devicesDeferred = async { runCatching { api.devices(childId) } }
    val appsDeferred = async { loadAllDeviceApps(childId, deviceId) }
    val apps = appsDeferred.await()
    val devices = devicesDeferred.await().getOrNull()
    val device = devices?.firstOrNull { it.id == deviceId }
    val mode = device?.appPolicyMode
    // fallbackMode also applies when no device matches deviceId.
    AppPolicyMode.fromWire(mode ?: fallbackMode) to apps
}
