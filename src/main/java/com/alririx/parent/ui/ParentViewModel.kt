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
import com.alririx.parent.push.ParentPushState
import com.alririx.parent.shared.api.ApiException
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.Child
import com.alririx.parent.shared.model.Device
import com.alririx.parent.shared.model.DeviceLocation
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

  private val _addChild = MutableStateFlow(AddChildUiState())
  private val _pairing = MutableStateFlow(PairingUiState())
  private val _places = MutableStateFlow(PlacesUiState())
  private val _pushTest = MutableStateFlow(PushTestUiState())
  private val _passwordChange = MutableStateFlow(PasswordChangeUiState())

  val addChild: StateFlow<AddChildUiState> = _addChild.asStateFlow()
  val pairing: StateFlow<PairingUiState> = _pairing.asStateFlow()
  /** The places of the child last asked for: home names the one the child is inside. */
  val places: StateFlow<PlacesUiState> = _places.asStateFlow()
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

  /** Loads the child's places through its active device; a child without one has none. */
  fun loadPlaces(childId: String) {
    _places.update { if (it.childId == childId) it.copy(loading = true) else PlacesUiState(childId = childId, loading = true) }
    viewModelScope.launch {
      val child = childById(childId)
      val deviceId = child?.device?.id?.takeIf { it.isNotEmpty() }
      if (deviceId == null) {
        _places.value = PlacesUiState(childId = childId, childName = child?.name.orEmpty(), noDevice = true)
        return@launch
      }
      _places.value = try {
        PlacesUiState(
          childId = childId,
          childName = child.name,
          deviceId = deviceId,
          places = loadGeofences(childId, deviceId, includeDeleted = false),
          summary = loadGeofenceSummary(childId, deviceId),
          lastLocation = loadLatestLocation(childId, deviceId),
        )
      } catch (error: Exception) {
        PlacesUiState(childId = childId, childName = child.name, deviceId = deviceId, error = true)
      }
    }
  }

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

  // ════════ Child detail and settings, device, security, protection, apps, screen time, bonus, usage ════════

  // ════════ Map, places, trips ════════

  // ════════ Alerts, alert settings, surveillance, video history, direct view, recordings ════════

  // ──────── Theme ────────

  fun tokensFor(child: DemoChild): ThemeTokens = tokensFor(child.themeId)

  private fun tokensFor(themeId: String): ThemeTokens =
    themeCatalog.themes[themeId] ?: themeCatalog.themes[DemoData.DEFAULT_THEME_ID] ?: themeCatalog.themes.values.first()
}
