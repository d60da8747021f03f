package com.alririx.parent.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alririx.parent.R
import com.alririx.parent.data.AppPreferences
import com.alririx.parent.data.AvatarStyle
import com.alririx.parent.data.ChildStatus
import com.alririx.parent.data.DemoChild
import com.alririx.parent.data.DemoData
import com.alririx.parent.data.DemoDevice
import com.alririx.parent.data.ParentPrefs
import com.alririx.parent.data.ServerDiagnosticsStore
import com.alririx.parent.push.ParentPushManager
import com.alririx.parent.shared.api.ApiException
import com.alririx.parent.shared.api.ChildPinRequest
import com.alririx.parent.shared.api.DeviceCommandRequestDto
import com.alririx.parent.shared.api.DevicePatchRequest
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.Child
import com.alririx.parent.shared.model.Device
import com.alririx.parent.shared.model.DeviceLocation
import com.alririx.parent.shared.model.DeviceUsage
import com.alririx.parent.shared.model.ParentUser
import com.alririx.parent.shared.model.PlanEntitlements
import com.alririx.parent.shared.theme.ThemeCatalog
import com.alririx.parent.shared.theme.ThemeTokens
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.Year
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The app's one ViewModel: session, family and preferences. Helper files in this package extend it
 * through its internal state.
 */
class ParentViewModel(
  internal val preferences: AppPreferences,
  private val diagnosticsStore: ServerDiagnosticsStore,
  internal val api: ParentApi,
  private val pushManager: ParentPushManager,
  private val themeCatalog: ThemeCatalog,
) : ViewModel() {

  internal val _loaded = MutableStateFlow(false)
  internal val _prefs = MutableStateFlow(ParentPrefs())
  internal val _activeChildId = MutableStateFlow<String?>(null)
  internal val _serverDiagnostics = MutableStateFlow(ServerDiagnostics())
  internal val _auth = MutableStateFlow(AuthUiState())
  internal val _onboarding = MutableStateFlow(OnboardingUiState())
  /** Null until the first load of the family. */
  internal val _serverChildren = MutableStateFlow<List<DemoChild>?>(null)
  internal val _childrenError = MutableStateFlow(false)
  internal val _overview = MutableStateFlow(false)
  internal val _unreadAlertTotal = MutableStateFlow(0)
  private val _childrenLoading = MutableStateFlow(false)
  private val _alerts = MutableStateFlow<List<Alert>>(emptyList())
  private val _credentialProbePending = MutableStateFlow(false)
  private val familyLoad = Mutex()

  val loaded: StateFlow<Boolean> = _loaded.asStateFlow()
  val prefs: StateFlow<ParentPrefs> = _prefs.asStateFlow()
  val auth: StateFlow<AuthUiState> = _auth.asStateFlow()
  val onboarding: StateFlow<OnboardingUiState> = _onboarding.asStateFlow()
  val serverDiagnostics: StateFlow<ServerDiagnostics> = _serverDiagnostics.asStateFlow()
  /** True while a check of the stored credentials is in flight. */
  val credentialProbePending: StateFlow<Boolean> = _credentialProbePending.asStateFlow()
  val overview: StateFlow<Boolean> = _overview.asStateFlow()
  val unreadAlertTotal: StateFlow<Int> = _unreadAlertTotal.asStateFlow()
  val childrenStale: StateFlow<Boolean> = _childrenError.asStateFlow()
  val alerts: StateFlow<List<Alert>> = _alerts.asStateFlow()

  /** The code's demo plan: every feature enabled. */
  val plan: PlanEntitlements = PlanEntitlements.Demo

  val children: StateFlow<List<DemoChild>> =
    combine(_prefs, _alerts, _serverChildren, _childrenLoading, _auth, ::combineChildren)
      .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

  val childrenLoading: StateFlow<Boolean> =
    combine(_childrenLoading, _auth) { loading, auth -> childrenLoading(loading, auth) }
      .stateIn(viewModelScope, SharingStarted.Eagerly, true)

  val activeChild: StateFlow<DemoChild?> =
    combine(children, _activeChildId, ::resolveActiveChild)
      .stateIn(viewModelScope, SharingStarted.Eagerly, null)

  val activeTokens: StateFlow<ThemeTokens> =
    combine(activeChild, _prefs) { child, prefs -> tokensFor(child?.themeId ?: prefs.childTheme) }
      .stateIn(viewModelScope, SharingStarted.Eagerly, tokensFor(DemoData.DEFAULT_THEME_ID))

  init {
    viewModelScope.launch { preferences.data.collect(PrefsCollector(this@ParentViewModel)) }
    viewModelScope.launch { diagnosticsStore.data.collect(ServerDiagnosticsCollector(this@ParentViewModel)) }
    viewModelScope.launch { pollConnection(this@ParentViewModel) }
    viewModelScope.launch { restoreSession() }
  }

  // ──────── Session ────────

  /** A stored session is checked with the server; offline, it is kept as it is. */
  private suspend fun restoreSession() {
    if (!runCatching { api.hasSession() }.getOrDefault(false)) {
      _auth.value = AuthUiState(restoring = false)
      return
    }
    _auth.value = AuthUiState(restoring = true, hasSession = true)
    _credentialProbePending.value = true
    try {
      signedIn(api.me())
    } catch (error: Exception) {
      if (error.isSessionRejected()) {
        expireSession()
      } else {
        _auth.value = AuthUiState(restoring = false, hasSession = true)
        recordFailure(error)
      }
    } finally {
      _credentialProbePending.value = false
    }
  }

  fun login(email: String, password: String) = authenticate(email, password) { api.login(email, password) }

  fun register(email: String, password: String, displayName: String) =
    authenticate(email, password) { api.register(email.trim(), password, displayName.trim()) }

  private fun authenticate(email: String, password: String, call: suspend () -> ParentUser) {
    if (email.isBlank() || password.isBlank()) {
      _auth.update { it.copy(error = AuthError.INVALID_INPUT) }
      return
    }
    _auth.update { it.copy(loading = true, error = null) }
    viewModelScope.launch {
      try {
        signedIn(call())
      } catch (error: Exception) {
        _auth.update { it.copy(loading = false, error = error.toAuthError()) }
      }
    }
  }

  private suspend fun signedIn(user: ParentUser) {
    _auth.value = AuthUiState(user = user, restoring = false, hasSession = true)
    preferences.saveAccount(user)
    recordSuccess()
    refreshChildrenNow()
    runCatching {
      pushManager.refreshCapabilities()
      pushManager.register()
    }
  }

  fun logout() {
    viewModelScope.launch {
      runCatching { pushManager.revoke() }
      runCatching { api.logout() }
      preferences.clearAccount()
      _serverChildren.value = null
      _unreadAlertTotal.value = 0
      _auth.value = AuthUiState(restoring = false)
    }
  }

  /** The server refused the session: the stored tokens are gone, the parent signs in again. */
  private fun expireSession() {
    _serverChildren.value = null
    _auth.value = AuthUiState(restoring = false, sessionExpired = true)
  }

  private fun Throwable.isSessionRejected(): Boolean = this is ApiException && statusCode == 401

  private fun Throwable.toAuthError(): AuthError = when (this) {
    is ApiException -> when (statusCode) {
      401, 403 -> AuthError.INVALID_CREDENTIALS
      409 -> AuthError.EMAIL_TAKEN
      400, 422 -> AuthError.INVALID_INPUT
      429 -> AuthError.RATE_LIMITED
      in 500..599 -> AuthError.SERVER
      else -> AuthError.UNKNOWN
    }
    is IOException -> AuthError.NETWORK
    else -> AuthError.UNKNOWN
  }

  // ──────── Connection ────────

  /** Probes the server (with the stored credentials when there are some) and records the outcome. */
  fun checkConnection() {
    viewModelScope.launch {
      _serverDiagnostics.update { it.copy(checking = true) }
      val withSession = runCatching { api.hasSession() }.getOrDefault(false)
      _credentialProbePending.value = withSession
      try {
        if (withSession) api.me() else api.health()
        recordSuccess()
      } catch (error: Exception) {
        recordFailure(error)
        if (withSession && error.isSessionRejected()) expireSession()
      } finally {
        _credentialProbePending.value = false
        _serverDiagnostics.update { it.copy(checking = false) }
      }
    }
  }

  private suspend fun recordSuccess() = diagnosticsStore.recordSuccess(System.currentTimeMillis())

  private suspend fun recordFailure(error: Throwable) = diagnosticsStore.recordFailure(
    error.toServerProblem(),
    (error as? ApiException)?.statusCode,
    error.message,
    System.currentTimeMillis(),
  )

  // ──────── Onboarding ────────

  fun completeOnboarding(name: String, birthYear: Int?, themeId: String, locale: String) {
    viewModelScope.launch { completeOnboardingFlow(name, birthYear, themeId, locale) }
  }

  // ──────── Family ────────

  fun refreshFamily(showLoading: Boolean = true) {
    viewModelScope.launch { refreshChildrenNow(showLoading) }
  }

  /** Loads the children, their devices and last positions; returns once the list is in place. */
  internal suspend fun refreshChildrenNow(showLoading: Boolean = true) = familyLoad.withLock {
    if (_auth.value.user == null && !_auth.value.hasSession) return@withLock
    if (showLoading) _childrenLoading.value = true
    try {
      _serverChildren.value = api.children().map { child ->
        val devices = runCatching { api.devices(child.id) }.getOrDefault(emptyList())
        val device = devices.firstOrNull { it.isActive } ?: devices.firstOrNull()
        val location = device?.let { runCatching { api.latestLocation(child.id, it.id) }.getOrNull() }
        toDemoChild(child, device, location)
      }
      _childrenError.value = false
      runCatching { api.unreadAlertCount() }.onSuccess { _unreadAlertTotal.value = it.total }
      recordSuccess()
    } catch (error: Exception) {
      _childrenError.value = true
      recordFailure(error)
      if (error.isSessionRejected()) expireSession()
    } finally {
      _childrenLoading.value = false
    }
  }

  /** A server child as the app shows it; without a device or a position, the fields stay neutral. */
  internal fun toDemoChild(child: Child, device: Device?, location: DeviceLocation? = null): DemoChild {
    val seen = (location?.recordedAt ?: device?.lastSeenAt)
      ?.let { runCatching { Duration.between(Instant.parse(it), Instant.now()).toMinutes() }.getOrNull() }
    val latitude = location?.latitude ?: DemoData.DEMO_CENTER_LAT
    val longitude = location?.longitude ?: DemoData.DEMO_CENTER_LNG
    return DemoChild(
      id = child.id,
      name = child.displayName,
      birthYear = child.birthYear,
      ageYears = child.birthYear?.let { Year.now().value - it }?.takeIf { it in 0..17 },
      themeId = child.theme.wireValue,
      avatar = AvatarStyle.entries[abs(child.id.hashCode() % AvatarStyle.entries.size)],
      placeRes = R.string.alerts_unknown_place,
      batteryPct = location?.batteryPct ?: device?.batteryPct ?: 0,
      minutesAgo = seen?.coerceAtLeast(0) ?: 0,
      status = when {
        seen == null -> ChildStatus.OFFLINE
        seen <= 10 -> ChildStatus.ONLINE
        seen <= 60 -> ChildStatus.STALE
        else -> ChildStatus.OFFLINE
      },
      // The backdrop is a sketch around the demo centre: about 0.05° from it reaches the edge.
      mapX = (0.5 + (longitude - DemoData.DEMO_CENTER_LNG) * 8).toFloat().coerceIn(0.1f, 0.9f),
      mapY = (0.5 - (latitude - DemoData.DEMO_CENTER_LAT) * 8).toFloat().coerceIn(0.1f, 0.9f),
      latitude = latitude,
      longitude = longitude,
      accuracyM = location?.accuracyM,
      device = DemoDevice(
        id = device?.id.orEmpty(),
        model = listOfNotNull(device?.manufacturer, device?.model).joinToString(" "),
        osVersion = device?.osVersion.orEmpty(),
        appVersion = device?.appVersion.orEmpty(),
        lastSyncMinutes = seen ?: 0,
        appFilterEnabled = device?.appFilterEnabled ?: false,
        locationEnabled = device?.locationEnabled ?: false,
        name = device?.name.orEmpty(),
        appPolicyMode = device?.appPolicyMode ?: "blocklist",
        pinConfigured = device?.pinConfigured ?: false,
        pinPending = device?.pinPending ?: false,
        pinMode = device?.pinMode ?: "boot_only",
        deviceOwner = device?.deviceOwner ?: false,
        videoCapabilities = device?.videoCapabilities,
      ),
      unreadAlerts = _alerts.value.count { it.childId == child.id && !it.isRead },
      hasDevice = device != null,
    )
  }

  fun childById(childId: String): DemoChild? = children.value.firstOrNull { it.id == childId }

  fun selectChild(childId: String) {
    _activeChildId.value = childId
    viewModelScope.launch { preferences.setActiveChild(childId) }
  }

  fun setOverview(value: Boolean) {
    _overview.value = value
  }

  fun toggleOverview() = _overview.update { !it }

  fun orbitRotationFor(childId: String): Float = _prefs.value.orbitRotations[childId] ?: 0f

  fun setOrbitRotation(childId: String, rotation: Float) {
    viewModelScope.launch { preferences.setOrbitRotation(childId, rotation) }
  }

  // ════════ Onboarding, family, settings, help, plan, add child, pairing ════════

  // ════════ Child detail and settings, device, security, protection, apps, screen time, bonus, usage ════════

  private val _childProfile = MutableStateFlow(ChildProfileUiState())
  private val _deviceUpdate = MutableStateFlow(DeviceUpdateUiState())
  internal val _security = MutableStateFlow(SecurityUiState())

  val childProfile: StateFlow<ChildProfileUiState> = _childProfile.asStateFlow()
  val deviceUpdate: StateFlow<DeviceUpdateUiState> = _deviceUpdate.asStateFlow()
  val security: StateFlow<SecurityUiState> = _security.asStateFlow()

  /** A feature counts as installed once the child has a phone and the plan includes it. */
  fun isInstalled(featureId: String, childId: String): Boolean =
    childById(childId)?.hasDevice == true && plan.isEnabled(featureId)

  fun clearChildProfileState() {
    _childProfile.value = ChildProfileUiState()
  }

  fun updateChildProfile(childId: String, name: String, birthYear: Int?) {
    _childProfile.update { it.copy(saving = true, error = null, saved = false) }
    viewModelScope.launch {
      try {
        api.updateChild(childId, name.trim(), birthYear)
        refreshChildrenNow(showLoading = false)
        _childProfile.update { it.copy(saving = false, saved = true) }
      } catch (error: Exception) {
        _childProfile.update { it.copy(saving = false, error = error.toChildActionError()) }
      }
    }
  }

  fun setChildPin(childId: String, pin: String) {
    _childProfile.update { it.copy(pinSaving = true, pinError = null, pinSaved = false) }
    viewModelScope.launch {
      try {
        api.setChildPin(childId, ChildPinRequest(pin))
        _childProfile.update { it.copy(pinSaving = false, pinSaved = true) }
      } catch (error: Exception) {
        _childProfile.update { it.copy(pinSaving = false, pinError = error.toChildActionError()) }
      }
    }
  }

  fun deleteChild(childId: String) {
    _childProfile.update { it.copy(deleting = true, deleteError = null) }
    viewModelScope.launch {
      try {
        api.deleteChild(childId)
        refreshChildrenNow(showLoading = false)
        _childProfile.update { it.copy(deleting = false, deleted = true) }
      } catch (error: Exception) {
        _childProfile.update { it.copy(deleting = false, deleteError = error.toChildActionError()) }
      }
    }
  }

  fun clearDeviceFeedback() {
    _deviceUpdate.value = DeviceUpdateUiState()
  }

  fun clearDeviceCommandFeedback() =
    _security.update { it.copy(commandSent = false, commandError = null, commandDuplicate = false) }

  fun renameDevice(childId: String, deviceId: String, name: String) =
    updateDevice(childId, deviceId, DevicePatchRequest(name = name.trim()))

  fun updateDeviceSettings(childId: String, deviceId: String, appFilterEnabled: Boolean? = null, locationEnabled: Boolean? = null) =
    updateDevice(childId, deviceId, DevicePatchRequest(appFilterEnabled = appFilterEnabled, locationEnabled = locationEnabled))

  private fun updateDevice(childId: String, deviceId: String, patch: DevicePatchRequest) {
    _deviceUpdate.update { it.copy(saving = true, error = null, saved = false) }
    viewModelScope.launch {
      try {
        api.updateDevice(childId, deviceId, patch)
        refreshChildrenNow(showLoading = false)
        _deviceUpdate.update { it.copy(saving = false, saved = true) }
      } catch (error: Exception) {
        _deviceUpdate.update { it.copy(saving = false, error = error.toChildActionError()) }
      }
    }
  }

  fun revokeDevice(childId: String, deviceId: String) {
    _deviceUpdate.update { it.copy(saving = true, error = null) }
    viewModelScope.launch {
      try {
        api.revokeDevice(childId, deviceId)
        refreshChildrenNow(showLoading = false)
        _deviceUpdate.update { it.copy(saving = false, revoked = true) }
      } catch (error: Exception) {
        _deviceUpdate.update { it.copy(saving = false, error = error.toChildActionError()) }
      }
    }
  }

  fun sendDeviceCommand(
    childId: String,
    deviceId: String,
    command: String,
    deviceManagementPassword: String,
    lockMessage: String? = null,
    temporaryUnlockDurationMin: Int? = null,
  ) {
    _security.update { it.copy(commandSaving = true, commandError = null, commandSent = false, commandDuplicate = false) }
    viewModelScope.launch {
      try {
        val ack = api.sendDeviceCommand(
          childId,
          deviceId,
          DeviceCommandRequestDto(command, deviceManagementPassword, temporaryUnlockDurationMin, lockMessage),
        )
        _security.update { it.copy(commandSaving = false, commandSent = true, commandDuplicate = ack.duplicate) }
        loadSecurity(silent = true, childId = childId, deviceId = deviceId)
      } catch (error: Exception) {
        _security.update { it.copy(commandSaving = false, commandError = error.toSecurityActionError()) }
      }
    }
  }

  private val _usage = MutableStateFlow(UsageUiState())
  val usage: StateFlow<UsageUiState> = _usage.asStateFlow()

  /** Loads the use of the child's phone over the chosen range; without a phone, there is none. */
  fun loadUsage(childId: String) {
    val deviceId = childById(childId)?.device?.id.orEmpty()
    val range = _usage.value.range
    _usage.update { it.copy(deviceId = deviceId, loading = true, loadError = false) }
    if (deviceId.isBlank()) {
      _usage.update { it.copy(loading = false, usage = DeviceUsage()) }
      return
    }
    viewModelScope.launch {
      try {
        val days = api.deviceUsage(childId, deviceId, range.days)
        _usage.update { if (it.range == range) it.copy(loading = false, usage = days) else it }
      } catch (error: Exception) {
        _usage.update { if (it.range == range) it.copy(loading = false, loadError = true) else it }
      }
    }
  }

  fun setUsageRange(childId: String, range: UsageRange) {
    _usage.update { it.copy(range = range, usage = null) }
    loadUsage(childId)
  }

  fun loadSecurity(childId: String, deviceId: String, silent: Boolean = false) {
    viewModelScope.launch { loadSecurity(silent, childId, deviceId) }
  }

  private fun Throwable.toChildActionError(): ChildActionError = when (this) {
    is ApiException -> when (statusCode) {
      401 -> ChildActionError.SESSION
      400, 409, 422 -> ChildActionError.INVALID_INPUT
      429 -> ChildActionError.RATE_LIMITED
      in 500..599 -> ChildActionError.SERVER
      else -> ChildActionError.UNKNOWN
    }
    is IOException -> ChildActionError.NETWORK
    else -> ChildActionError.UNKNOWN
  }

  /** A 403 on a protected action is the parent's password refused. */
  private fun Throwable.toSecurityActionError(): SecurityActionError = when (this) {
    is ApiException -> when (statusCode) {
      403 -> SecurityActionError.PASSWORD
      401 -> SecurityActionError.SESSION
      400, 409, 422 -> SecurityActionError.INVALID_INPUT
      429 -> SecurityActionError.RATE_LIMITED
      in 500..599 -> SecurityActionError.SERVER
      else -> SecurityActionError.UNKNOWN
    }
    is IOException -> SecurityActionError.NETWORK
    else -> SecurityActionError.UNKNOWN
  }

  // ════════ Map, places, trips ════════

  // ════════ Alerts, alert settings, surveillance, video history, direct view, recordings ════════

  // ──────── Theme ────────

  fun tokensFor(child: DemoChild): ThemeTokens = tokensFor(child.themeId)

  private fun tokensFor(themeId: String): ThemeTokens =
    themeCatalog.themes[themeId] ?: themeCatalog.themes[DemoData.DEFAULT_THEME_ID] ?: themeCatalog.themes.values.first()
}
