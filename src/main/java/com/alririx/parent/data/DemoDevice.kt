package com.alririx.parent.data

import com.alririx.parent.shared.model.DeviceVideoCapabilities

/**
 * Mode démo : un appareil pré-rempli (inventaire, dernière sync, réglages) pour composer
 * l'interface.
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
  // "boot_only" par défaut (PIN demandé au démarrage).
  val pinMode: String = "boot_only",
  // true = l'agent est déclaré Device Owner.
  val deviceOwner: Boolean = false,
  // Capacités vidéo annoncées — null = inconnues.
  val videoCapabilities: DeviceVideoCapabilities? = null,
)
