package com.alririx.parent.data

import com.alririx.parent.shared.model.DeviceVideoCapabilities

/**
 * Demo mode: a pre-filled device (inventory, last sync, settings) to build
 * the interface with.
 */
data class DemoDevice(
  val id: String,
  val model: String,
  val osVersion: String,
  val appVersion: String,
  val lastSyncMinutes: Long,
  val appFilterEnabled: Boolean,
  val locationEnabled: Boolean,
  val name: String = "",
  val appPolicyMode: String = "blocklist",
  val pinConfigured: Boolean = false,
  val pinPending: Boolean = false,
  // "boot_only" by default (PIN asked at boot).
  val pinMode: String = "boot_only",
  // true = the agent is declared Device Owner.
  val deviceOwner: Boolean = false,
  // Announced video capabilities — null = unknown.
  val videoCapabilities: DeviceVideoCapabilities? = null,
)
