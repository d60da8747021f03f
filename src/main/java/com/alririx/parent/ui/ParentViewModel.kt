package com.alririx.parent.ui

import android.content.Context
import com.alririx.parent.media.RemoteMediaController
import com.alririx.parent.shared.api.SurveillanceSettingsUpdateDto
import com.alririx.parent.shared.model.AlertSettings
import com.alririx.parent.shared.model.RemoteRecording
import com.alririx.parent.shared.model.VideoHistory
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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
import com.alririx.parent.push.ParentPushState
import com.alririx.parent.shared.api.ApiException
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.ChildPinRequest
import com.alririx.parent.shared.api.DeviceCommandRequestDto
import com.alririx.parent.shared.api.DevicePatchRequest
import com.alririx.parent.shared.api.DevicePinClearRequest
import com.alririx.parent.shared.api.DevicePinRevealRequest
import com.alririx.parent.shared.api.DevicePinSetRequest
import com.alririx.parent.shared.api.DeviceScheduleSlotRequest
import com.alririx.parent.shared.api.DeviceScheduleUpdateRequest
import com.alririx.parent.shared.api.DeviceSecurityModeRequest
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.Child
import com.alririx.parent.shared.model.Device
import com.alririx.parent.shared.model.DeviceLocation
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.shared.model.DeviceUsage
import com.alririx.parent.shared.model.ParentUser
import com.alririx.parent.shared.model.PlanEntitlements
import com.alririx.parent.shared.model.GeofenceDraft
import com.alririx.parent.shared.model.PlaceBounds
import com.alririx.parent.shared.model.PlaceCategoryGroup
import com.alririx.parent.shared.theme.ThemeCatalog
import com.alririx.parent.shared.theme.ThemeTokens
import com.alririx.parent.shared.api.DeviceRulesUpdateRequest
import com.alririx.parent.shared.api.UsageLimitsUpdateRequest
import com.alririx.parent.shared.model.AppPolicyMode
import com.alririx.parent.shared.model.AppRuleState
import com.alririx.parent.shared.model.DeviceApp
import com.alririx.parent.shared.model.TimeAdjustmentMode
import com.alririx.parent.shared.model.TimeAdjustmentTarget
import com.alririx.parent.shared.model.UsageLimits
import com.alririx.parent.shared.model.buildAppRulesPayload
import com.alririx.parent.shared.model.countAppRuleChanges
import com.alririx.parent.shared.model.countUsageLimitChanges
import com.alririx.parent.shared.model.normalizeUsageLimits
import com.alririx.parent.shared.model.ruleState
import com.alririx.parent.shared.model.validateUsageLimits
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.Year
import kotlin.math.abs
import java.time.LocalDate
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

  private val _addChild = MutableStateFlow(AddChildUiState())
  private val _pairing = MutableStateFlow(PairingUiState())
  private val _pushTest = MutableStateFlow(PushTestUiState())
  private val _passwordChange = MutableStateFlow(PasswordChangeUiState())

  val addChild: StateFlow<AddChildUiState> = _addChild.asStateFlow()
  val pairing: StateFlow<PairingUiState> = _pairing.asStateFlow()
  val pushState: StateFlow<ParentPushState> = pushManager.state
  val pushTest: StateFlow<PushTestUiState> = _pushTest.asStateFlow()
  val passwordChange: StateFlow<PasswordChangeUiState> = _passwordChange.asStateFlow()

  /** The child themes the onboarding offers, in the catalog's order. */
  val themes: List<ThemeTokens> get() = themeCatalog.themes.values.toList()

  /** Shows the onboarding again; the account and the family stay as they are. */
  fun replayOnboarding() {
    viewModelScope.launch { preferences.setOnboardingCompleted(false) }
  }

  fun markNotificationsAsked() {
    viewModelScope.launch { preferences.markNotificationsAsked() }
  }

  /** Creates the child (with its PIN when one is given) and reloads the family. */
  fun addChild(displayName: String, birthYear: Int?, pinCode: String?, localeTag: String) {
    _addChild.value = AddChildUiState(saving = true)
    viewModelScope.launch {
      try {
        val child = api.createChild(CreateChildRequest(displayName.trim(), birthYear, locale = localeTag, pin = pinCode))
        refreshChildrenNow(showLoading = false)
        _addChild.value = AddChildUiState(createdChildId = child.id)
      } catch (error: Exception) {
        _addChild.value = AddChildUiState(error = error.toChildActionError())
      }
    }
  }

  fun clearAddChildState() {
    _addChild.value = AddChildUiState()
  }

  /** Asks the server for a pairing code; the child's phone pairs when it presents it. */
  fun loadPairingCode(childId: String) {
    _pairing.value = PairingUiState(loading = true)
    viewModelScope.launch {
      _pairing.value = try {
        val answer = api.pairingCode(childId)
        PairingUiState(code = answer.code, expiresAt = answer.expiresAt)
      } catch (error: Exception) {
        PairingUiState(error = error.toChildActionError())
      }
    }
  }

  fun clearPairing() {
    _pairing.value = PairingUiState()
  }

  fun resetPairing() = clearPairing()

  /** Sends a test notification to the account's registered phones. */
  fun sendPushTest() {
    _pushTest.update { it.copy(sending = true, message = null, error = false) }
    viewModelScope.launch {
      _pushTest.value = try {
        val result = pushManager.sendTest()
        PushTestUiState(
          message = if (result.tokens == 0) R.string.settings_push_test_none else R.string.settings_push_test_done,
          count = result.sent,
        )
      } catch (error: Exception) {
        val limited = (error as? ApiException)?.statusCode == 429
        PushTestUiState(
          message = if (limited) R.string.settings_push_test_rate_limited else R.string.settings_push_test_failed,
          error = true,
        )
      }
    }
  }

  fun changePassword(currentPassword: String, newPassword: String) {
    _passwordChange.value = PasswordChangeUiState(saving = true)
    viewModelScope.launch {
      _passwordChange.value = try {
        api.changePassword(currentPassword, newPassword)
        PasswordChangeUiState(saved = true)
      } catch (error: Exception) {
        PasswordChangeUiState(error = error.toPasswordChangeError())
      }
    }
  }

  fun clearPasswordChange() {
    _passwordChange.value = PasswordChangeUiState()
  }

  private fun Throwable.toChildActionError(): ChildActionError = when (this) {
    is ApiException -> when (statusCode) {
      400, 404, 409, 422 -> ChildActionError.INVALID_INPUT
      401, 403 -> ChildActionError.SESSION
      429 -> ChildActionError.RATE_LIMITED
      in 500..599 -> ChildActionError.SERVER
      else -> ChildActionError.UNKNOWN
    }
    is IOException -> ChildActionError.NETWORK
    else -> ChildActionError.UNKNOWN
  }

  private fun Throwable.toPasswordChangeError(): PasswordChangeError = when (this) {
    is ApiException -> when (statusCode) {
      403 -> PasswordChangeError.CURRENT
      400, 422 -> PasswordChangeError.INVALID
      401 -> PasswordChangeError.SESSION
      429 -> PasswordChangeError.RATE_LIMITED
      in 500..599 -> PasswordChangeError.SERVER
      else -> PasswordChangeError.UNKNOWN
    }
    is IOException -> PasswordChangeError.NETWORK
    else -> PasswordChangeError.UNKNOWN
  }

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

  fun discardScheduleDraft() =
    _security.update { it.copy(scheduleDraft = null, scheduleDirty = false, scheduleError = null, scheduleSaved = false) }

  /** An edit of the lock schedule stays a draft until it is saved. */
  fun updateScheduleDraft(schedule: DeviceSchedule) =
    _security.update { it.copy(scheduleDraft = schedule, scheduleDirty = schedule != it.schedule, scheduleError = null, scheduleSaved = false) }

  fun saveSchedule(childId: String, deviceId: String) {
    val draft = _security.value.let { it.scheduleDraft ?: it.schedule } ?: return
    _security.update { it.copy(scheduleSaving = true, scheduleError = null, scheduleSaved = false) }
    viewModelScope.launch {
      try {
        val slots = draft.slots.map { DeviceScheduleSlotRequest(it.dayOfWeek, it.start, it.end, it.message, it.enabled, it.presetKey) }
        val saved = api.updateDeviceSchedule(
          childId, deviceId, DeviceScheduleUpdateRequest(draft.enabled, draft.defaultMessage, draft.manualLockMessage, slots),
        )
        _security.update {
          it.copy(scheduleSaving = false, scheduleSaved = true, schedule = saved, scheduleDraft = null, scheduleDirty = false)
        }
        loadSecurity(silent = true, childId = childId, deviceId = deviceId)
      } catch (error: Exception) {
        _security.update { it.copy(scheduleSaving = false, scheduleError = error.toSecurityActionError()) }
      }
    }
  }

  /** Sets, reveals or clears the phone's screen PIN, or changes when it is asked. */
  fun pinActionResult(request: SecurityPinRequest) {
    val mode = request is SecurityPinRequest.Mode
    _security.update {
      if (mode) it.copy(modeSaving = true, modeError = null, pinModeSaved = false)
      else it.copy(pinSaving = true, pinError = null, pinSaved = false)
    }
    viewModelScope.launch {
      try {
        when (request) {
          is SecurityPinRequest.Set ->
            api.setDevicePin(request.childId, request.deviceId, DevicePinSetRequest(request.pin, request.password, request.mode))
          is SecurityPinRequest.Reveal -> {
            val shown = api.revealDevicePin(request.childId, request.deviceId, DevicePinRevealRequest(request.password))
            _security.update { it.copy(revealedPin = shown.pin, revealedPinVersion = shown.pinVersion, revealedPinAt = shown.appliedAt) }
          }
          is SecurityPinRequest.Clear ->
            api.clearDevicePin(request.childId, request.deviceId, DevicePinClearRequest(request.password))
          is SecurityPinRequest.Mode ->
            api.setDeviceSecurityMode(request.childId, request.deviceId, DeviceSecurityModeRequest(request.mode, request.password))
        }
        _security.update {
          if (mode) it.copy(modeSaving = false, pinModeSaved = true)
          else it.copy(pinSaving = false, pinSaved = request !is SecurityPinRequest.Reveal)
        }
        loadSecurity(silent = true, childId = request.childId, deviceId = request.deviceId)
      } catch (error: Exception) {
        _security.update {
          if (mode) it.copy(modeSaving = false, modeError = error.toSecurityActionError())
          else it.copy(pinSaving = false, pinError = error.toSecurityActionError())
        }
      }
    }
  }

  fun hideRevealedPin() = _security.update { it.copy(revealedPin = null, revealedPinAt = null) }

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

  // Apps: the phone's apps, the policy mode and the per-app rules, edited as a draft.
  private val _apps = MutableStateFlow(AppsUiState())
  val apps: StateFlow<AppsUiState> = _apps.asStateFlow()

  internal suspend fun loadAllDeviceApps(childId: String, deviceId: String): List<DeviceApp> =
    api.deviceApps(childId, deviceId)

  fun loadApps(childId: String) {
    val device = childById(childId)?.device
    val deviceId = device?.id.orEmpty()
    _apps.update { it.copy(deviceId = deviceId, loading = true, loadError = false) }
    if (deviceId.isBlank()) {
      _apps.update { it.copy(loading = false, apps = emptyList()) }
      return
    }
    viewModelScope.launch {
      try {
        val (mode, apps) = loadAppPolicy(childId, deviceId, device?.appPolicyMode ?: AppPolicyMode.ALLOWLIST.wireValue)
        _apps.update {
          it.copy(
            loading = false, apps = apps, savedMode = mode, draftMode = mode,
            baseline = apps.associate { app -> app.packageName to app.ruleState() }, draft = emptyMap(), changeCount = 0,
          )
        }
      } catch (error: Exception) {
        _apps.update { it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun setAppsMode(mode: AppPolicyMode) = _apps.update { it.copy(draftMode = mode, saved = false).recountAppRules() }

  fun setAppRule(packageName: String, rule: AppRuleState) =
    _apps.update { it.copy(draft = it.draft + (packageName to rule), saved = false).recountAppRules() }

  private fun AppsUiState.recountAppRules() = copy(changeCount = countAppRuleChanges(apps, baseline, draft, savedMode, draftMode))

  fun saveApps(childId: String) {
    val state = _apps.value
    if (state.deviceId.isBlank()) return
    _apps.update { it.copy(saving = true, saveError = null, saved = false) }
    viewModelScope.launch {
      try {
        api.updateDeviceRules(
          childId, state.deviceId,
          DeviceRulesUpdateRequest.from(state.draftMode.wireValue, buildAppRulesPayload(state.apps, state.draft)),
        )
        _apps.update { it.copy(saving = false, saved = true) }
        loadApps(childId)
      } catch (error: Exception) {
        _apps.update { it.copy(saving = false, saveError = error.toSecurityActionError()) }
      }
    }
  }

  // Screen time: the phone's daily limits, edited as a draft and checked before they are sent.
  private val _screenTime = MutableStateFlow(ScreenTimeUiState())
  val screenTime: StateFlow<ScreenTimeUiState> = _screenTime.asStateFlow()

  fun loadScreenTime(childId: String) {
    val deviceId = childById(childId)?.device?.id.orEmpty()
    _screenTime.update { it.copy(deviceId = deviceId, loading = true, loadError = false) }
    if (deviceId.isBlank()) {
      _screenTime.update { it.copy(loading = false) }
      return
    }
    viewModelScope.launch {
      try {
        val limits = api.usageLimits(childId, deviceId)
        val apps = runCatching { api.deviceApps(childId, deviceId) }.getOrDefault(emptyList())
        val today = runCatching { api.deviceUsage(childId, deviceId, 1) }.getOrNull()
        _screenTime.update {
          it.copy(loading = false, limits = limits, draft = limits, apps = apps, usageToday = today, changeCount = 0)
        }
      } catch (error: Exception) {
        _screenTime.update { it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun updateScreenTimeDraft(draft: UsageLimits) = _screenTime.update {
    it.copy(draft = draft, changeCount = countUsageLimitChanges(it.limits, draft), validationError = null, saved = false, saveError = null)
  }

  fun discardScreenTimeDraft() =
    _screenTime.update { it.copy(draft = it.limits, changeCount = 0, validationError = null, saveError = null) }

  /** Limits that break a rule of [validateUsageLimits] are refused here and never sent. */
  fun saveScreenTime(childId: String, fallbackGlobalMessage: String) {
    val state = _screenTime.value
    val draft = state.draft ?: return
    val limits = normalizeUsageLimits(draft, fallbackGlobalMessage)
    validateUsageLimits(limits)?.let { invalid ->
      _screenTime.update { it.copy(validationError = invalid) }
      return
    }
    _screenTime.update { it.copy(saving = true, saveError = null, validationError = null, saved = false) }
    viewModelScope.launch {
      try {
        val saved = api.updateUsageLimits(childId, state.deviceId, UsageLimitsUpdateRequest.from(limits))
        _screenTime.update { it.copy(saving = false, saved = true, limits = saved, draft = saved, changeCount = 0) }
      } catch (error: Exception) {
        _screenTime.update { it.copy(saving = false, saveError = error.toSecurityActionError()) }
      }
    }
  }

  // Bonus and restriction: time granted to or taken from the phone or one app, and today's history.
  private val _bonusRestriction = MutableStateFlow(BonusRestrictionUiState())
  val bonusRestriction: StateFlow<BonusRestrictionUiState> = _bonusRestriction.asStateFlow()

  fun openBonusRestriction(childId: String, packageName: String?, mode: String?) {
    val deviceId = childById(childId)?.device?.id.orEmpty()
    _bonusRestriction.value = BonusRestrictionUiState(
      deviceId = deviceId,
      loading = deviceId.isNotBlank(),
      selectedTarget = if (packageName != null) TimeAdjustmentTarget.APP else TimeAdjustmentTarget.DEVICE,
      selectedMode = TimeAdjustmentMode.fromWire(mode),
      selectedPackageName = packageName,
    )
    if (deviceId.isNotBlank()) viewModelScope.launch { loadBonusRestriction(childId, deviceId) }
  }

  private suspend fun loadBonusRestriction(childId: String, deviceId: String) {
    _bonusRestriction.update { it.copy(historyLoading = true, historyError = false) }
    try {
      val limits = runCatching { api.usageLimits(childId, deviceId) }.getOrNull()
      val apps = runCatching { api.deviceApps(childId, deviceId) }.getOrDefault(emptyList())
      val commands = api.deviceCommands(childId, deviceId, 50)
      _bonusRestriction.update {
        it.copy(
          loading = false, limits = limits, apps = apps, commands = commands,
          history = timeCommandsForLocalDay(commands, todayLocalDayKey()), historyLoading = false,
        )
      }
    } catch (error: Exception) {
      _bonusRestriction.update { it.copy(loading = false, loadError = true, historyLoading = false, historyError = true) }
    }
  }

  fun closeBonusRestriction() {
    _bonusRestriction.value = BonusRestrictionUiState()
  }

  fun selectTimeAdjustmentMode(mode: TimeAdjustmentMode) = _bonusRestriction.update { it.copy(selectedMode = mode) }

  fun selectTimeAdjustmentMinutes(minutes: Int) = _bonusRestriction.update { it.copy(selectedMinutes = minutes) }

  fun selectTimeAdjustmentApp(packageName: String?) = _bonusRestriction.update {
    it.copy(selectedPackageName = packageName, selectedTarget = if (packageName != null) TimeAdjustmentTarget.APP else TimeAdjustmentTarget.DEVICE)
  }

  /** Sends the selected bonus or restriction; the phone's answer sets [TimeAckState]. */
  fun sendTimeAdjustment(childId: String) {
    val state = _bonusRestriction.value
    if (state.deviceId.isBlank()) return
    val action = TimeAdjustmentAction(
      mode = state.selectedMode,
      target = state.selectedTarget,
      minutes = state.selectedMinutes,
      packageName = state.selectedPackageName.takeIf { state.selectedTarget == TimeAdjustmentTarget.APP },
    )
    _bonusRestriction.update { it.copy(sending = true, sendError = null, ackState = TimeAckState.PENDING, lastAction = action) }
    viewModelScope.launch {
      try {
        val ack = api.sendDeviceCommand(
          childId, state.deviceId,
          DeviceCommandRequestDto("grant_time", minutes = action.minutes, packageName = action.packageName, mode = action.mode.wireValue),
        )
        _bonusRestriction.update { it.copy(sending = false, lastAction = action.copy(commandId = ack.commandId)) }
        loadBonusRestriction(childId, state.deviceId)
        val sent = _bonusRestriction.value.commands.firstOrNull { it.id == ack.commandId }
        val ackState = when {
          sent == null || sent.isPending -> TimeAckState.PENDING
          sent.isDone -> TimeAckState.APPLIED
          else -> TimeAckState.FAILED
        }
        _bonusRestriction.update { it.copy(ackState = ackState) }
      } catch (error: Exception) {
        _bonusRestriction.update { it.copy(sending = false, sendError = error.toSecurityActionError(), ackState = TimeAckState.FAILED) }
      }
    }
  }

  internal val _mapStates = MutableStateFlow<Map<String, ChildMapState>>(emptyMap())
  /** Last position and location request of each child, by child id. */
  val mapStates: StateFlow<Map<String, ChildMapState>> = _mapStates.asStateFlow()
  private val _mapMode = MutableStateFlow(MapMode.SOLO)
  val mapMode: StateFlow<MapMode> = _mapMode.asStateFlow()
  private val _daySummary = MutableStateFlow(DaySummaryState())
  val daySummary: StateFlow<DaySummaryState> = _daySummary.asStateFlow()
  private val _offers = MutableStateFlow(OffersUiState())
  val offers: StateFlow<OffersUiState> = _offers.asStateFlow()
  private val _directory = MutableStateFlow(DirectoryUiState())
  val directory: StateFlow<DirectoryUiState> = _directory.asStateFlow()
  private val zoneCounts = DirectoryZoneCountsCache()
  /** Half the side of the directory's zone, in degrees (about 5 km), and the pages asked for. */
  private val directorySpan = 0.05
  private val directoryPage = 20
  private val tripsPage = 10
  internal val _places = MutableStateFlow(PlacesUiState())
  val places: StateFlow<PlacesUiState> = _places.asStateFlow()
  internal val _placeDetail = MutableStateFlow(PlaceDetailUiState())
  val placeDetail: StateFlow<PlaceDetailUiState> = _placeDetail.asStateFlow()
  private val _trips = MutableStateFlow(TripsUiState())
  val trips: StateFlow<TripsUiState> = _trips.asStateFlow()
  private val _tripDetail = MutableStateFlow(TripDetailUiState())
  val tripDetail: StateFlow<TripDetailUiState> = _tripDetail.asStateFlow()

  fun setMapMode(mode: MapMode) {
    _mapMode.value = mode
  }

  /** The child's device: the one the family load found, else the active (or first) one the server lists. */
  internal suspend fun resolveDeviceId(child: DemoChild): String? =
    child.device.id.takeIf { child.hasDevice && it.isNotEmpty() } ?: resolveDeviceIdById(child.id)

  internal suspend fun resolveDeviceIdById(childId: String): String? =
    childById(childId)?.let { child -> child.device.id.takeIf { child.hasDevice && it.isNotEmpty() } }
      ?: api.devices(childId).let { devices -> (devices.firstOrNull { it.isActive } ?: devices.firstOrNull())?.id }

  /** Loads the device's last position into the child's map state; an earlier position stays shown on failure. */
  internal suspend fun loadLatestIntoState(childId: String, deviceId: String) {
    _mapStates.update { states ->
      val state = states[childId] ?: ChildMapState()
      states + (childId to state.copy(deviceId = deviceId, status = if (state.location == null) MapLocationStatus.LOADING else state.status))
    }
    val latest = runCatching { api.latestLocation(childId, deviceId) }
    _mapStates.update { states ->
      val state = states[childId] ?: ChildMapState(deviceId = deviceId)
      states + (childId to latest.fold(
        onSuccess = { state.copy(location = it, status = MapLocationStatus.READY) },
        onFailure = { error ->
          when {
            state.location != null -> state.copy(status = MapLocationStatus.READY)
            error is ApiException && error.statusCode == 404 -> state.copy(status = MapLocationStatus.EMPTY)
            else -> state.copy(status = MapLocationStatus.ERROR)
          }
        },
      ))
    }
  }

  /** Last positions of every child: children without a device are marked so, the others load together. */
  fun refreshMapLocations() {
    viewModelScope.launch {
      val kids = children.value
      kids.filterNot { it.hasDevice }.forEach { child ->
        _mapStates.update { it + (child.id to (it[child.id] ?: ChildMapState()).copy(status = MapLocationStatus.NO_DEVICE)) }
      }
      runCatching { refreshMapLocations(resolveDeviceIds(kids.filter { it.hasDevice })) }
    }
  }

  /** Asks the child's phone for a fresh position, then polls for it. */
  fun requestChildLocation(childId: String) {
    viewModelScope.launch { requestChildLocation(_mapStates.value[childId], childId, System.currentTimeMillis()) }
  }

  /** The child's day (date yyyy-MM-dd); a summary already shown for the same day stays up while it reloads. */
  fun loadDaySummary(childId: String, date: String) {
    val previous = _daySummary.value.takeIf { it.childId == childId && it.date == date }
    _daySummary.value = DaySummaryState(
      childId = childId,
      childName = childById(childId)?.name.orEmpty(),
      deviceId = previous?.deviceId,
      date = date,
      summary = previous?.summary,
      loading = true,
    )
    viewModelScope.launch {
      try {
        val deviceId = resolveDeviceIdById(childId)
        val summary = deviceId?.let { api.daySummary(childId, it, date) }
        _daySummary.update { it.copy(deviceId = deviceId, summary = summary, loading = false, error = false) }
      } catch (error: Exception) {
        _daySummary.update { it.copy(loading = false, error = true) }
      }
    }
  }

  fun retryDaySummary() {
    val state = _daySummary.value
    state.childId?.let { loadDaySummary(it, state.date) }
  }

  fun closeDaySummary() {
    _daySummary.value = DaySummaryState()
  }

  /** Partner offers near a position, highest priority first. */
  fun loadOffers(childId: String?, latitude: Double, longitude: Double) {
    _offers.value = OffersUiState(childId, latitude, longitude, _offers.value.offers, loading = true)
    viewModelScope.launch {
      runCatching { api.partnerOffers(childId, latitude, longitude).sortedWith(OfferPriorityComparator()) }
        .onSuccess { offers -> _offers.update { it.copy(offers = offers, loading = false, error = false) } }
        .onFailure { _offers.update { it.copy(loading = false, error = true) } }
    }
  }

  // ──── Place directory ────

  /** Opens the directory around a point: its zone (about 5 km each way), pins, counts and first results. */
  fun openDirectory(latitude: Double, longitude: Double) {
    _directory.value = DirectoryUiState(
      open = true,
      anchorLatitude = latitude,
      anchorLongitude = longitude,
      bounds = PlaceBounds(latitude - directorySpan, longitude - directorySpan, latitude + directorySpan, longitude + directorySpan),
    )
    retryDirectoryPins()
    retryDirectoryCounts()
    retryDirectorySearch()
  }

  fun closeDirectory() {
    _directory.value = DirectoryUiState()
  }

  fun setDirectoryQuery(query: String) {
    _directory.update { it.copy(query = query) }
    retryDirectorySearch()
  }

  /** Selects every category of the group, or drops them all when all were selected. */
  fun toggleDirectoryGroup(group: PlaceCategoryGroup) {
    val selected = _directory.value.selectedCategories
    applyDirectoryCategories(if (selected.containsAll(group.categories)) selected - group.categories else selected + group.categories)
  }

  fun toggleDirectoryCategory(category: String) {
    val selected = _directory.value.selectedCategories
    applyDirectoryCategories(if (category in selected) selected - category else selected + category)
  }

  fun clearDirectoryCategories() = applyDirectoryCategories(emptySet())

  fun applyDirectoryCategories(categories: Set<String>) {
    _directory.update { it.copy(selectedCategories = categories) }
    retryDirectoryPins()
    retryDirectorySearch()
  }

  fun setDirectoryCountrywide(countrywide: Boolean) {
    _directory.update { it.copy(countrywide = countrywide) }
    retryDirectorySearch()
  }

  /** Counts per category in the zone (cached by zone) and in the whole country. */
  fun retryDirectoryCounts() {
    val bounds = _directory.value.bounds
    val key = bounds?.let { "${it.south},${it.west},${it.north},${it.east}" }.orEmpty()
    val cached = zoneCounts[key]
    _directory.update {
      it.copy(countsLoading = true, countsError = false, zoneCountsLoading = cached == null, zoneCountsError = false,
        zoneCategoryCounts = cached ?: it.zoneCategoryCounts)
    }
    viewModelScope.launch {
      runCatching { api.placeCategoryCounts(null) }
        .onSuccess { counts -> _directory.update { it.copy(categoryCounts = counts, countsLoading = false) } }
        .onFailure { _directory.update { it.copy(countsLoading = false, countsError = true) } }
    }
    if (cached != null || bounds == null) return
    viewModelScope.launch {
      runCatching { api.placeCategoryCounts(bounds) }
        .onSuccess { counts ->
          zoneCounts[key] = counts
          _directory.update { it.copy(zoneCategoryCounts = counts, zoneCountsLoading = false) }
        }
        .onFailure { _directory.update { it.copy(zoneCountsLoading = false, zoneCountsError = true) } }
    }
  }

  /** The pins of the zone for the chosen categories. */
  fun retryDirectoryPins() = loadDirectoryPins(offset = 0)

  fun loadMoreDirectoryPins() = loadDirectoryPins(offset = _directory.value.pins.size)

  private fun loadDirectoryPins(offset: Int) {
    val state = _directory.value
    val bounds = state.bounds ?: return
    _directory.update { it.copy(loadingPins = true, pinsError = false) }
    viewModelScope.launch {
      runCatching { api.searchPlaces(bounds, "", state.selectedCategories, offset, directoryPage) }
        .onSuccess { page ->
          _directory.update {
            it.copy(pins = if (offset == 0) page.places else it.pins + page.places, pinsTotal = page.total, loadingPins = false)
          }
        }
        .onFailure { _directory.update { it.copy(loadingPins = false, pinsError = true) } }
    }
  }

  /** The list: the query and categories, in the zone or the whole country. */
  fun retryDirectorySearch() = searchDirectory(offset = 0)

  fun loadMoreDirectoryResults() {
    if (_directory.value.hasMoreResults && !_directory.value.loadingMore) searchDirectory(offset = _directory.value.results.size)
  }

  private fun searchDirectory(offset: Int) {
    val state = _directory.value
    if (!state.open) return
    _directory.update { if (offset == 0) it.copy(searching = true, searchError = false) else it.copy(loadingMore = true) }
    viewModelScope.launch {
      runCatching {
        api.searchPlaces(state.bounds.takeUnless { state.countrywide }, state.query, state.selectedCategories, offset, directoryPage)
      }.onSuccess { page ->
        _directory.update { now ->
          // An answer to an older query or filter is dropped.
          if (now.query != state.query || now.selectedCategories != state.selectedCategories || now.countrywide != state.countrywide) return@update now
          now.copy(
            results = if (offset == 0) page.places else now.results + page.places,
            resultsTotal = page.total,
            resultsOffset = offset + page.places.size,
            hasMoreResults = page.hasMore,
            searching = false,
            loadingMore = false,
            searchDone = true,
          )
        }
      }.onFailure { _directory.update { it.copy(searching = false, loadingMore = false, searchError = offset == 0 || it.searchError) } }
    }
  }

  fun selectDirectoryPlace(placeId: String) {
    _directory.update { state ->
      state.copy(selectedPlaceId = placeId, selectedPlace = (state.results + state.pins).firstOrNull { it.id == placeId })
    }
  }

  /** The place's detail and its media, in their order. */
  fun openDirectoryPlaceDetail(placeId: String) {
    _directory.update {
      it.copy(detailOpen = true, selectedPlaceId = placeId, loadingDetail = true, detailError = false, detailLoaded = false, media = emptyList())
    }
    viewModelScope.launch {
      runCatching { loadPlaceWithMedia(placeId) }
        .onSuccess { (place, media) ->
          _directory.update {
            if (it.selectedPlaceId != placeId) it
            else it.copy(selectedPlace = place, media = media.sortedWith(PlaceMediaSortOrderComparator()), detailLoaded = true, loadingDetail = false)
          }
        }
        .onFailure { _directory.update { it.copy(loadingDetail = false, detailError = true) } }
    }
  }

  fun closeDirectoryPlace() {
    _directory.update { it.copy(detailOpen = false, loadingDetail = false, detailError = false) }
  }

  fun clearDirectorySelection() {
    _directory.update { it.copy(selectedPlaceId = null, selectedPlace = null, detailOpen = false, media = emptyList(), detailLoaded = false) }
  }

  // ──── Places (geofences) ────

  /** The child's places, their summary and last position; a child without a device is told so. */
  fun loadPlaces(childId: String) {
    val kept = _places.value.takeIf { it.childId == childId } ?: PlacesUiState(childId = childId)
    _places.value = kept.copy(childName = childById(childId)?.name ?: kept.childName, loading = true, error = false)
    viewModelScope.launch {
      try {
        val deviceId = resolveDeviceIdById(childId)
        if (deviceId == null) {
          _places.update { it.copy(deviceId = null, places = emptyList(), summary = null, loading = false, noDevice = true) }
          return@launch
        }
        val (places, summary, location) = loadPlacesResult(
          { c, d, deleted -> loadGeofences(c, d, deleted) },
          { c, d -> loadGeofenceSummary(c, d) },
          { c, d -> api.latestLocation(c, d) },
          childId, deviceId, _places.value.includeDeleted,
        )
        _places.update {
          it.copy(deviceId = deviceId, places = places, summary = summary, lastLocation = location, loading = false, noDevice = false)
        }
      } catch (error: Exception) {
        _places.update { it.copy(loading = false, error = true) }
      }
    }
  }

  fun setIncludeDeleted(include: Boolean) {
    _places.update { it.copy(includeDeleted = include) }
    _places.value.childId?.let(::loadPlaces)
  }

  /** Creates (placeId null) or updates a place; the form watches formSaving, formSaved and formError. */
  fun savePlace(childId: String, placeId: String?, draft: GeofenceDraft) {
    val deviceId = _places.value.deviceId ?: return
    _places.update { it.copy(formSaving = true, formSaved = false, formError = false) }
    viewModelScope.launch { savePlace(placeId, childId, deviceId, draft) }
  }

  fun clearPlaceForm() {
    _places.update { it.copy(formSaving = false, formSaved = false, formError = false) }
  }

  fun deletePlace(childId: String, placeId: String) {
    val deviceId = _places.value.deviceId ?: return
    _places.update { it.copy(busyPlaceId = placeId, actionError = false) }
    viewModelScope.launch {
      runCatching { api.deleteGeofence(childId, deviceId, placeId) }
        .onSuccess {
          _places.update { it.copy(busyPlaceId = null) }
          loadPlaces(childId)
        }
        .onFailure { _places.update { it.copy(busyPlaceId = null, actionError = true) } }
    }
  }

  /** One place as the list last loaded it. */
  fun openPlaceDetail(placeId: String) {
    val place = _places.value.places.firstOrNull { it.id == placeId }
    _placeDetail.value = PlaceDetailUiState(placeId = placeId, place = place, error = place == null)
  }

  // ──── Trips ────

  /** The child's trips over the chosen period (the last periodDays days), newest first. */
  fun loadTrips(childId: String) {
    val period = _trips.value.takeIf { it.childId == childId }?.periodDays ?: TripsUiState().periodDays
    val to = LocalDate.now()
    val from = to.minusDays(period - 1L)
    _trips.value = TripsUiState(
      childId = childId,
      childName = childById(childId)?.name.orEmpty(),
      periodDays = period,
      from = from.toString(),
      to = to.toString(),
      loading = true,
    )
    viewModelScope.launch {
      try {
        val deviceId = resolveDeviceIdById(childId)
        if (deviceId == null) {
          _trips.update { it.copy(loading = false, noDevice = true) }
          return@launch
        }
        val page = api.trips(childId, deviceId, from.toString(), to.toString(), null, tripsPage)
        _trips.update { it.copy(deviceId = deviceId, trips = page.trips, nextCursor = page.nextCursor, hasMore = page.hasMore, loading = false) }
      } catch (error: Exception) {
        _trips.update { it.copy(loading = false, error = true) }
      }
    }
  }

  fun setTripsPeriod(days: Int) {
    _trips.update { it.copy(periodDays = days) }
    _trips.value.childId?.let(::loadTrips)
  }

  fun loadMoreTrips() {
    val state = _trips.value
    val childId = state.childId ?: return
    val deviceId = state.deviceId ?: return
    if (!state.hasMore || state.loadingMore) return
    _trips.update { it.copy(loadingMore = true) }
    viewModelScope.launch {
      runCatching { api.trips(childId, deviceId, state.from, state.to, state.nextCursor, tripsPage) }
        .onSuccess { page ->
          _trips.update { it.copy(trips = it.trips + page.trips, nextCursor = page.nextCursor, hasMore = page.hasMore, loadingMore = false) }
        }
        .onFailure { _trips.update { it.copy(loadingMore = false, error = true) } }
    }
  }

  fun loadTripDetail(childId: String, tripId: String) {
    val listed = _trips.value.trips.firstOrNull { it.id == tripId }
    _tripDetail.value = TripDetailUiState(childId = childId, tripId = tripId, trip = listed, loading = true)
    viewModelScope.launch {
      try {
        val deviceId = resolveDeviceIdById(childId) ?: throw ApiException(404, "Aucun appareil")
        val trip = api.trip(childId, deviceId, tripId)
        _tripDetail.update { if (it.tripId == tripId) it.copy(deviceId = deviceId, trip = trip, loading = false) else it }
      } catch (error: Exception) {
        _tripDetail.update { if (it.tripId == tripId) it.copy(loading = false, error = true) else it }
      }
    }
  }

  private val alertPageSize = 20
  private val surveillancePageSize = 50
  internal val _alertFeed = MutableStateFlow(AlertFeedState())
  private val _alertDetail = MutableStateFlow<Alert?>(null)
  private val _alertSettings = MutableStateFlow(AlertSettingsUiState())
  private val _surveillance = MutableStateFlow(SurveillanceUiState())
  private val _surveillanceAlerts = MutableStateFlow(SurveillanceAlertsUiState())
  private val _surveillanceSearches = MutableStateFlow(SurveillanceSearchesUiState())
  private val _surveillanceWeb = MutableStateFlow(SurveillanceWebUiState())
  private val _surveillanceCalls = MutableStateFlow(SurveillanceCallsUiState())
  private val _videoHistory = MutableStateFlow(VideoHistoryUiState())
  private val _recordings = MutableStateFlow(RecordingsUiState())

  val alertFeed: StateFlow<AlertFeedState> = _alertFeed.asStateFlow()
  /** The alert a link asked for, shown over the feed until closed. */
  val alertDetail: StateFlow<Alert?> = _alertDetail.asStateFlow()
  val alertSettings: StateFlow<AlertSettingsUiState> = _alertSettings.asStateFlow()
  val surveillance: StateFlow<SurveillanceUiState> = _surveillance.asStateFlow()
  val surveillanceAlerts: StateFlow<SurveillanceAlertsUiState> = _surveillanceAlerts.asStateFlow()
  val surveillanceSearches: StateFlow<SurveillanceSearchesUiState> = _surveillanceSearches.asStateFlow()
  val surveillanceWeb: StateFlow<SurveillanceWebUiState> = _surveillanceWeb.asStateFlow()
  val surveillanceCalls: StateFlow<SurveillanceCallsUiState> = _surveillanceCalls.asStateFlow()
  val videoHistory: StateFlow<VideoHistoryUiState> = _videoHistory.asStateFlow()
  val recordings: StateFlow<RecordingsUiState> = _recordings.asStateFlow()

  private fun Throwable.toMonitoringActionError(): ChildActionError = when (this) {
    is ApiException -> when (statusCode) {
      401, 403 -> ChildActionError.SESSION
      400, 404, 409, 413, 422 -> ChildActionError.INVALID_INPUT
      429 -> ChildActionError.RATE_LIMITED
      in 500..599 -> ChildActionError.SERVER
      else -> ChildActionError.UNKNOWN
    }
    is IOException -> ChildActionError.NETWORK
    else -> ChildActionError.UNKNOWN
  }

  // ──────── Alerts ────────

  /** Reloads the feed from its first page (reset) or adds the next page, under the current filter. */
  fun refreshAlertFeed(reset: Boolean = true) {
    val current = _alertFeed.value
    if (!reset && (!current.hasMore || current.loadingMore)) return
    _alertFeed.update { if (reset) it.copy(loading = true, error = false) else it.copy(loadingMore = true, error = false) }
    viewModelScope.launch {
      val filter = _alertFeed.value.filter
      try {
        val page = api.alerts(if (reset) null else current.nextCursor, alertPageSize, filter.unreadOnly, filter.childId, filter.type)
        if (_alertFeed.value.filter != filter) return@launch
        _alertFeed.update {
          it.copy(
            items = if (reset) page.items else it.items + page.items,
            loading = false, loadingMore = false, nextCursor = page.nextCursor, hasMore = page.hasMore,
          )
        }
      } catch (error: Exception) {
        _alertFeed.update { it.copy(loading = false, loadingMore = false, error = true) }
      }
    }
  }

  fun setAlertFilter(filter: AlertFilter) {
    if (filter == _alertFeed.value.filter) return
    _alertFeed.update { it.copy(filter = filter, items = emptyList(), nextCursor = null, hasMore = false) }
    refreshAlertFeed(true)
  }

  /** Marks the alert read at once on screen, then on the server; a refusal puts it back. */
  fun markAlertRead(alertId: String) {
    val existing = _alertFeed.value.items.firstOrNull { it.id == alertId } ?: _alerts.value.firstOrNull { it.id == alertId }
    if (existing?.isRead == true) return
    updateAlertReadState(alertId, Instant.now().toString())
    viewModelScope.launch { markAlertReadAndRefresh(existing, alertId) }
  }

  internal fun updateAlertReadState(alertId: String, readAt: String?) {
    fun List<Alert>.marked() = map { if (it.id == alertId) it.copy(readAt = readAt) else it }
    _alertFeed.update { it.copy(items = it.items.marked()) }
    _alerts.update { it.marked() }
    _alertDetail.update { detail -> detail?.takeIf { it.id == alertId }?.copy(readAt = readAt) ?: detail }
  }

  /** The recent alerts the family cards count (unread per child). */
  internal fun refreshAlerts() {
    viewModelScope.launch {
      runCatching { api.alerts(null, alertPageSize, unreadOnly = false, childId = null, type = null) }
        .onSuccess { page -> _alerts.value = page.items }
    }
  }

  /** Opens one alert, as a link names it: shown at once, and marked read. */
  fun requestAlertDetail(alertId: String) {
    viewModelScope.launch {
      try {
        val alert = api.alert(alertId)
        _alertDetail.value = alert
        if (!alert.isRead) markAlertRead(alertId)
      } catch (error: Exception) {
        _alertFeed.update { it.copy(error = true) }
      }
    }
  }

  fun closeAlertDetail() {
    _alertDetail.value = null
  }

  // ──────── Alert settings ────────

  /** Loads the settings of the child's device (or the first child's when none is named). */
  fun openAlertSettings(childId: String?) {
    val child = childId?.let(::childById) ?: children.value.firstOrNull()
    val deviceId = child?.device?.id?.takeIf { it.isNotBlank() }
    if (child == null || deviceId == null) {
      _alertSettings.value = AlertSettingsUiState(childId = child?.id, error = true)
      return
    }
    _alertSettings.value = AlertSettingsUiState(childId = child.id, deviceId = deviceId, loading = true)
    viewModelScope.launch {
      try {
        val settings = api.alertSettings(child.id, deviceId)
        _alertSettings.update { if (it.deviceId == deviceId) it.copy(settings = settings, loading = false) else it }
      } catch (error: Exception) {
        _alertSettings.update { if (it.deviceId == deviceId) it.copy(loading = false, error = true) else it }
      }
    }
  }

  fun saveAlertSettings(settings: AlertSettings) {
    val state = _alertSettings.value
    val childId = state.childId ?: return
    val deviceId = state.deviceId ?: return
    _alertSettings.update { it.copy(saving = true, saved = false, error = false) }
    viewModelScope.launch {
      try {
        val saved = api.updateAlertSettings(childId, deviceId, settings)
        _alertSettings.update { it.copy(settings = saved, saving = false, saved = true) }
      } catch (error: Exception) {
        _alertSettings.update { it.copy(saving = false, error = true) }
      }
    }
  }

  // ──────── Surveillance ────────

  /** Settings and notification events of the device, loaded together. */
  fun loadSurveillance(childId: String, deviceId: String) {
    _surveillance.update { it.copy(loading = true, loadError = false) }
    viewModelScope.launch {
      try {
        val (settings, events) = loadSurveillanceResult(childId, deviceId)
        _surveillance.update {
          it.copy(
            loading = false, settings = settings, enabled = events.enabled, tier = events.tier,
            retentionDays = events.retentionDays, events = events.events,
          )
        }
      } catch (error: Exception) {
        _surveillance.update { it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun setSurveillanceFilters(query: String, category: String, app: String) =
    _surveillance.update { it.copy(query = query, category = category, app = app) }

  /** Switches one source (and its module) on or off, then reloads what the device reports. */
  fun setSurveillanceSource(childId: String, deviceId: String, source: String, enabled: Boolean) {
    val settings = _surveillance.value.settings ?: return
    _surveillance.update { it.copy(settingsSaving = true, settingsError = null) }
    viewModelScope.launch {
      try {
        val saved = api.updateSurveillanceSettings(
          childId, deviceId,
          SurveillanceSettingsUpdateDto(modules = settings.modules + (source to enabled), sources = settings.sources + (source to enabled)),
        )
        _surveillance.update { it.copy(settingsSaving = false, settings = saved) }
        loadSurveillance(childId, deviceId)
      } catch (error: Exception) {
        _surveillance.update { it.copy(settingsSaving = false, settingsError = error.toMonitoringActionError()) }
      }
    }
  }

  fun loadSurveillanceAlerts(childId: String, deviceId: String, days: Int = _surveillanceAlerts.value.days, more: Boolean = false) {
    val offset = if (more) _surveillanceAlerts.value.events.size else 0
    _surveillanceAlerts.update { if (more) it.copy(loadingMore = true, loadMoreError = false) else it.copy(loading = true, loadError = false, days = days) }
    viewModelScope.launch {
      try {
        val page = api.surveillanceAlerts(childId, deviceId, days, surveillancePageSize, offset)
        _surveillanceAlerts.update {
          it.copy(
            loading = false, loadingMore = false, enabled = page.enabled, sourceEnabled = page.sourceEnabled, tier = page.tier,
            retentionDays = page.retentionDays, total = page.total, summary = page.summary,
            events = if (more) it.events + page.events else page.events,
          )
        }
      } catch (error: Exception) {
        _surveillanceAlerts.update { if (more) it.copy(loadingMore = false, loadMoreError = true) else it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun updateSurveillanceAlertFilters(change: (SurveillanceAlertsUiState) -> SurveillanceAlertsUiState) = _surveillanceAlerts.update(change)

  fun reviewKeywordHit(childId: String, deviceId: String, hitId: String, reviewStatus: String) {
    _surveillanceAlerts.update { it.copy(reviewingId = hitId, reviewError = null) }
    viewModelScope.launch {
      try {
        val hit = api.reviewKeywordHit(childId, deviceId, hitId, reviewStatus)
        _surveillanceAlerts.update { state ->
          state.copy(reviewingId = null, events = state.events.map { if (it.id == hit.id) hit else it })
        }
      } catch (error: Exception) {
        _surveillanceAlerts.update { it.copy(reviewingId = null, reviewError = error.toMonitoringActionError()) }
      }
    }
  }

  fun clearSurveillanceAlerts(childId: String, deviceId: String) {
    _surveillanceAlerts.update { it.copy(clearing = true, clearError = null) }
    viewModelScope.launch {
      try {
        api.clearSurveillanceAlerts(childId, deviceId)
        _surveillanceAlerts.update { it.copy(clearing = false) }
        loadSurveillanceAlerts(childId, deviceId)
      } catch (error: Exception) {
        _surveillanceAlerts.update { it.copy(clearing = false, clearError = error.toMonitoringActionError()) }
      }
    }
  }

  fun loadSurveillanceSearches(childId: String, deviceId: String, days: Int? = _surveillanceSearches.value.days, more: Boolean = false) {
    val offset = if (more) _surveillanceSearches.value.events.size else 0
    _surveillanceSearches.update { if (more) it.copy(loadingMore = true, loadMoreError = false) else it.copy(loading = true, loadError = false, days = days ?: 0) }
    viewModelScope.launch {
      try {
        val page = api.surveillanceSearches(childId, deviceId, days, surveillancePageSize, offset)
        _surveillanceSearches.update {
          it.copy(
            loading = false, loadingMore = false, enabled = page.enabled, sourceEnabled = page.sourceEnabled,
            permission = page.permission, tier = page.tier, retentionDays = page.retentionDays, total = page.total,
            summary = page.summary, events = if (more) it.events + page.events else page.events,
          )
        }
      } catch (error: Exception) {
        _surveillanceSearches.update { if (more) it.copy(loadingMore = false, loadMoreError = true) else it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun updateSurveillanceSearchFilters(change: (SurveillanceSearchesUiState) -> SurveillanceSearchesUiState) = _surveillanceSearches.update(change)

  fun loadSurveillanceWeb(childId: String, deviceId: String, days: Int = _surveillanceWeb.value.days) {
    _surveillanceWeb.update { it.copy(loading = true, loadError = false, days = days) }
    viewModelScope.launch {
      try {
        val page = api.surveillanceWeb(childId, deviceId, days, surveillancePageSize, 0)
        _surveillanceWeb.update {
          it.copy(loading = false, enabled = page.enabled, total = page.total, retentionDays = page.retentionDays, events = page.events)
        }
      } catch (error: Exception) {
        _surveillanceWeb.update { it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun updateSurveillanceWebFilters(query: String, kind: String) = _surveillanceWeb.update { it.copy(query = query, kind = kind) }

  fun loadSurveillanceCalls(childId: String, deviceId: String, days: Int = _surveillanceCalls.value.days) {
    _surveillanceCalls.update { it.copy(loading = true, loadError = false, days = days) }
    viewModelScope.launch {
      try {
        val page = api.surveillanceCalls(childId, deviceId, days, surveillancePageSize, 0)
        val contacts = api.surveillanceCallContacts(childId, deviceId, days)
        _surveillanceCalls.update {
          it.copy(
            loading = false, enabled = page.enabled, sourceEnabled = page.sourceEnabled, permission = page.permission,
            tier = page.tier, retentionDays = page.retentionDays, total = page.total, summary = page.summary,
            events = page.events, contacts = contacts.contacts, contactsTotal = contacts.total,
          )
        }
      } catch (error: Exception) {
        _surveillanceCalls.update { it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun updateSurveillanceCallFilters(change: (SurveillanceCallsUiState) -> SurveillanceCallsUiState) = _surveillanceCalls.update(change)

  // ──────── Video history ────────

  fun loadVideoHistory(childId: String, deviceId: String) {
    _videoHistory.update { it.copy(loading = true, loadError = false) }
    viewModelScope.launch {
      try {
        val history = api.videoHistory(childId, deviceId, _videoHistory.value.search)
        _videoHistory.update { it.shows(history).copy(loading = false) }
      } catch (error: Exception) {
        _videoHistory.update { it.copy(loading = false, loadError = true) }
      }
    }
  }

  private fun VideoHistoryUiState.shows(history: VideoHistory) =
    copy(enabled = history.enabled, events = history.events, retentionDays = history.retentionDays, total = history.events.size)

  fun setVideoHistoryEnabled(childId: String, deviceId: String, enabled: Boolean) {
    _videoHistory.update { it.copy(saving = true, saveError = null) }
    viewModelScope.launch {
      try {
        val history = api.setVideoHistoryEnabled(childId, deviceId, enabled)
        _videoHistory.update { it.shows(history).copy(saving = false) }
      } catch (error: Exception) {
        _videoHistory.update { it.copy(saving = false, saveError = error.toMonitoringActionError()) }
      }
    }
  }

  fun clearVideoHistory(childId: String, deviceId: String) {
    _videoHistory.update { it.copy(clearing = true, clearError = null) }
    viewModelScope.launch {
      try {
        api.clearVideoHistory(childId, deviceId)
        _videoHistory.update { it.copy(clearing = false, events = emptyList(), total = 0) }
      } catch (error: Exception) {
        _videoHistory.update { it.copy(clearing = false, clearError = error.toMonitoringActionError()) }
      }
    }
  }

  fun setVideoHistorySearch(search: String) = _videoHistory.update { it.copy(search = search) }

  fun setVideoHistoryPlatform(platform: String) = _videoHistory.update { it.copy(platform = platform) }

  // ──────── Direct view and recordings ────────

  /** A controller for one live view of the screen that owns it (and releases it). */
  fun remoteMediaController(context: Context): RemoteMediaController = RemoteMediaController(context.applicationContext, api)

  fun loadRecordings(childId: String, deviceId: String) {
    _recordings.update { it.copy(loading = true, loadError = false) }
    viewModelScope.launch {
      try {
        val list = api.recordings(childId, deviceId)
        _recordings.update { it.copy(loading = false, recordings = list) }
      } catch (error: Exception) {
        _recordings.update { it.copy(loading = false, loadError = true) }
      }
    }
  }

  fun setRecordingsFilter(filter: String) = _recordings.update { it.copy(filter = filter) }

  /** Downloads the recording into [cacheDir] (kept there once fetched) and plays it. */
  fun playRecording(recording: RemoteRecording, cacheDir: File) {
    _recordings.update { it.copy(downloadingId = recording.id, playbackError = false) }
    viewModelScope.launch {
      try {
        val target = File(cacheDir, "${recording.id}.${if (recording.mimeType.contains("webm")) "webm" else "mp4"}")
        if (!target.exists() || target.length() == 0L) {
          val bytes = api.downloadRecording(recording.id)
          withContext(Dispatchers.IO) { cacheDir.mkdirs(); writeRecordingCache(cacheDir, recording, bytes, target) }
        }
        _recordings.update { it.copy(downloadingId = null, playback = RecordingPlayback(recording, target.absolutePath)) }
      } catch (error: Exception) {
        _recordings.update { it.copy(downloadingId = null, playbackError = true) }
      }
    }
  }

  fun closePlayback() = _recordings.update { it.copy(playback = null) }


  // ──────── Theme ────────

  fun tokensFor(child: DemoChild): ThemeTokens = tokensFor(child.themeId)

  private fun tokensFor(themeId: String): ThemeTokens =
    themeCatalog.themes[themeId] ?: themeCatalog.themes[DemoData.DEFAULT_THEME_ID] ?: themeCatalog.themes.values.first()
}
