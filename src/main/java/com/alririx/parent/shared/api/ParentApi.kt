package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.Alert
import com.alririx.parent.shared.model.AlertKind
import com.alririx.parent.shared.model.AlertPage
import com.alririx.parent.shared.model.AlertSettings
import com.alririx.parent.shared.model.RemoteIceCandidate
import com.alririx.parent.shared.model.RemoteRecording
import com.alririx.parent.shared.model.RemoteSessionCreated
import com.alririx.parent.shared.model.RemoteSessionDetail
import com.alririx.parent.shared.model.SurveillanceAlerts
import com.alririx.parent.shared.model.SurveillanceCallContacts
import com.alririx.parent.shared.model.SurveillanceCalls
import com.alririx.parent.shared.model.SurveillanceKeywordHit
import com.alririx.parent.shared.model.SurveillanceSearches
import com.alririx.parent.shared.model.SurveillanceWeb
import com.alririx.parent.shared.model.VideoHistory
import com.alririx.parent.shared.model.AlertUnreadCount
import com.alririx.parent.shared.model.DaySummary
import com.alririx.parent.shared.model.Child
import com.alririx.parent.shared.model.Device
import com.alririx.parent.shared.model.DeviceCommandAck
import com.alririx.parent.shared.model.DeviceCommandSummary
import com.alririx.parent.shared.model.DeviceLocation
import com.alririx.parent.shared.model.DevicePinReveal
import com.alririx.parent.shared.model.DeviceSchedule
import com.alririx.parent.shared.model.DeviceSecurity
import com.alririx.parent.shared.model.DeviceUsage
import com.alririx.parent.shared.model.DeviceApp
import com.alririx.parent.shared.model.UsageLimits
import com.alririx.parent.shared.model.Geofence
import com.alririx.parent.shared.model.GeofenceDraft
import com.alririx.parent.shared.model.GeofenceSummary
import com.alririx.parent.shared.model.PartnerOffer
import com.alririx.parent.shared.model.ParentPushTestResult
import com.alririx.parent.shared.model.ParentPushTokenResult
import com.alririx.parent.shared.model.ParentUser
import com.alririx.parent.shared.model.Place
import com.alririx.parent.shared.model.PlaceBounds
import com.alririx.parent.shared.model.PlaceMedia
import com.alririx.parent.shared.model.PlacePage
import com.alririx.parent.shared.model.PushCapabilities
import com.alririx.parent.shared.model.SurveillanceEvents
import com.alririx.parent.shared.model.SurveillanceSettings
import com.alririx.parent.shared.model.Trip
import com.alririx.parent.shared.model.TripPage

/**
 * The parent's view of the AlriRix server. A non-2xx answer throws [ApiException] with the HTTP
 * status; a failure to reach the server stays an IOException.
 */
interface ParentApi {
    // ──────── Session ────────
    /** Answers when the server is reachable; needs no session. */
    suspend fun health()
    /** True while tokens are stored; no network call. */
    suspend fun hasSession(): Boolean
    /** Signs in and stores the tokens. */
    suspend fun login(email: String, password: String): ParentUser
    /** Creates the account, signed in, and stores the tokens. */
    suspend fun register(email: String, password: String, displayName: String, locale: String = "fr"): ParentUser
    suspend fun me(): ParentUser
    /** Revokes the refresh token on the server, then forgets the tokens whatever the answer. */
    suspend fun logout()

    // ──────── Family ────────
    suspend fun children(): List<Child>
    suspend fun createChild(request: CreateChildRequest): Child
    suspend fun devices(childId: String): List<Device>
    /** Issues a code for the child's phone; the server pairs the phone that presents it. */
    suspend fun pairingCode(childId: String): PairingCodeDto

    // ──────── Security ────────
    suspend fun deviceSecurity(childId: String, deviceId: String): DeviceSecurity
    suspend fun deviceCommands(childId: String, deviceId: String, limit: Int): List<DeviceCommandSummary>
    suspend fun deviceSchedule(childId: String, deviceId: String): DeviceSchedule

    // ──────── Location and places ────────
    suspend fun requestLocation(childId: String, deviceId: String): RequestLocationResultDto
    /** The last known position; throws when the device has none yet. */
    suspend fun latestLocation(childId: String, deviceId: String): DeviceLocation
    suspend fun geofences(childId: String, deviceId: String, includeDeleted: Boolean): List<Geofence>
    suspend fun geofenceSummary(childId: String, deviceId: String): GeofenceSummary
    suspend fun createGeofence(childId: String, deviceId: String, draft: GeofenceDraft): Geofence
    suspend fun updateGeofence(childId: String, deviceId: String, placeId: String, draft: GeofenceDraft): Geofence
    suspend fun place(placeId: String): Place
    suspend fun placeMedia(placeId: String): List<PlaceMedia>

    // ──────── Surveillance ────────
    suspend fun surveillanceSettings(childId: String, deviceId: String): SurveillanceSettings
    suspend fun surveillanceEvents(childId: String, deviceId: String): SurveillanceEvents

    // ──────── Alerts ────────
    suspend fun markAlertRead(alertId: String): MarkReadResultDto
    suspend fun unreadAlertCount(): AlertUnreadCount

    // ──────── Push ────────
    suspend fun pushCapabilities(): PushCapabilities
    suspend fun registerParentPushToken(token: String, deviceLabel: String?, appVersion: String?): ParentPushTokenResult
    suspend fun revokeParentPushToken(token: String): ParentTokenRevokeOutDto
    suspend fun sendParentPushTest(): ParentPushTestResult

    /** Replaces the account's password; the current one must be given. */
    suspend fun changePassword(currentPassword: String, newPassword: String)

    suspend fun updateChild(childId: String, displayName: String, birthYear: Int?): Child
    suspend fun setChildPin(childId: String, request: ChildPinRequest)
    suspend fun deleteChild(childId: String)
    suspend fun updateDevice(childId: String, deviceId: String, patch: DevicePatchRequest): Device
    suspend fun revokeDevice(childId: String, deviceId: String)
    suspend fun sendDeviceCommand(childId: String, deviceId: String, request: DeviceCommandRequestDto): DeviceCommandAck
    /** The phone's use over the last [days] days, today included. */
    suspend fun deviceUsage(childId: String, deviceId: String, days: Int): DeviceUsage
    suspend fun updateDeviceSchedule(childId: String, deviceId: String, request: DeviceScheduleUpdateRequest): DeviceSchedule
    suspend fun setDevicePin(childId: String, deviceId: String, request: DevicePinSetRequest)
    suspend fun revealDevicePin(childId: String, deviceId: String, request: DevicePinRevealRequest): DevicePinReveal
    suspend fun clearDevicePin(childId: String, deviceId: String, request: DevicePinClearRequest)
    suspend fun setDeviceSecurityMode(childId: String, deviceId: String, request: DeviceSecurityModeRequest)

    /** Every app the child's phone reported, with the rule it holds. */
    suspend fun deviceApps(childId: String, deviceId: String): List<DeviceApp>
    suspend fun updateDeviceRules(childId: String, deviceId: String, request: DeviceRulesUpdateRequest)
    suspend fun usageLimits(childId: String, deviceId: String): UsageLimits
    suspend fun updateUsageLimits(childId: String, deviceId: String, request: UsageLimitsUpdateRequest): UsageLimits

    /** Marks the place deleted; it stays listed with includeDeleted. */
    suspend fun deleteGeofence(childId: String, deviceId: String, placeId: String)
    /** The device's day (stays, trips, gaps) for a local date yyyy-MM-dd. */
    suspend fun daySummary(childId: String, deviceId: String, date: String): DaySummary
    /** Trips started between from and to (yyyy-MM-dd, inclusive), newest first, a page at a time. */
    suspend fun trips(childId: String, deviceId: String, from: String?, to: String?, cursor: String?, limit: Int): TripPage
    suspend fun trip(childId: String, deviceId: String, tripId: String): Trip
    /** The place directory: places matching the query and categories, within bounds (null: the whole country). */
    suspend fun searchPlaces(bounds: PlaceBounds?, query: String, categories: Set<String>, offset: Int, limit: Int): PlacePage
    /** Directory places per category within bounds (null: the whole country). */
    suspend fun placeCategoryCounts(bounds: PlaceBounds?): Map<String, Int>
    /** Partner offers near a position. */
    suspend fun partnerOffers(childId: String?, latitude: Double, longitude: Double): List<PartnerOffer>

    suspend fun alerts(cursor: String?, limit: Int, unreadOnly: Boolean, childId: String?, type: AlertKind?): AlertPage
    suspend fun alert(alertId: String): Alert
    suspend fun alertSettings(childId: String, deviceId: String): AlertSettings
    suspend fun updateAlertSettings(childId: String, deviceId: String, settings: AlertSettings): AlertSettings
    suspend fun updateSurveillanceSettings(childId: String, deviceId: String, body: SurveillanceSettingsUpdateDto): SurveillanceSettings
    suspend fun surveillanceAlerts(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceAlerts
    suspend fun reviewKeywordHit(childId: String, deviceId: String, hitId: String, reviewStatus: String): SurveillanceKeywordHit
    /** Clears the keyword alerts; answers how many were removed. */
    suspend fun clearSurveillanceAlerts(childId: String, deviceId: String): Int
    suspend fun surveillanceSearches(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceSearches
    suspend fun surveillanceWeb(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceWeb
    suspend fun surveillanceCalls(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceCalls
    suspend fun surveillanceCallContacts(childId: String, deviceId: String, days: Int?): SurveillanceCallContacts
    suspend fun videoHistory(childId: String, deviceId: String, search: String?): VideoHistory
    suspend fun setVideoHistoryEnabled(childId: String, deviceId: String, enabled: Boolean): VideoHistory
    suspend fun clearVideoHistory(childId: String, deviceId: String): Int
    /** Asks the child's device for a live view; the parent sends the offer, the device answers through [remoteSession]. */
    suspend fun createRemoteSession(childId: String, deviceId: String, body: RemoteSessionCreateRequest): RemoteSessionCreated
    suspend fun remoteSession(sessionId: String): RemoteSessionDetail
    suspend fun addRemoteIceCandidate(sessionId: String, candidate: RemoteIceCandidate)
    suspend fun remoteControl(sessionId: String, action: String): RemoteControlAckDto
    suspend fun endRemoteSession(sessionId: String): RemoteSessionDetail
    /** Stores the recording of a live view on the server. */
    suspend fun uploadRecording(sessionId: String, bytes: ByteArray, kind: String, mimeType: String, durationMs: Int): RemoteRecording
    suspend fun recordings(childId: String, deviceId: String): List<RemoteRecording>
    suspend fun downloadRecording(recordingId: String): ByteArray
}
