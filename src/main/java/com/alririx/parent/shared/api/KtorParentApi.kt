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
import com.alririx.parent.shared.model.PlaceCategoryCount
import com.alririx.parent.shared.model.PlaceMedia
import com.alririx.parent.shared.model.PlacePage
import com.alririx.parent.shared.model.PushCapabilities
import com.alririx.parent.shared.model.SurveillanceEvents
import com.alririx.parent.shared.model.SurveillanceSettings
import com.alririx.parent.shared.model.Trip
import com.alririx.parent.shared.model.TripPage
import com.alririx.parent.shared.session.SessionManager
import com.alririx.parent.shared.session.TokenStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Ktor client of [ParentApi]. Answers come wrapped in [ApiEnvelope]; authenticated calls carry the
 * stored access token, and a 401 refreshes the session once (single-flight, through
 * [SessionManager]) before the call is retried.
 */
class KtorParentApi(
    baseUrl: String,
    private val tokenStore: TokenStore,
) : ParentApi {
    private val base = baseUrl.trimEnd('/')

    private val json = Json {
        ignoreUnknownKeys = true
        // Optional fields left null are not sent, so PATCH bodies carry only what changed.
        explicitNulls = false
    }

    private val client = HttpClient(platformHttpClientEngine()) {
        install(ContentNegotiation) { json(json) }
    }

    private val session = SessionManager(tokenStore) { refreshToken ->
        // The refresh call itself never goes through the 401 → refresh path.
        send(HttpMethod.Post, "v1/auth/refresh", authenticated = false) { jsonBody(RefreshRequest(refreshToken)) }
            .data<AuthTokensDto>()
            .toDomain(nowSeconds())
    }

    // ──────── Session ────────

    override suspend fun health() {
        send(HttpMethod.Get, "v1/health", authenticated = false)
    }

    override suspend fun hasSession(): Boolean = session.currentTokens() != null

    override suspend fun login(email: String, password: String): ParentUser =
        signIn("v1/auth/login") { jsonBody(LoginRequest(email, password)) }

    override suspend fun register(email: String, password: String, displayName: String, locale: String): ParentUser =
        signIn("v1/auth/register") { jsonBody(RegisterRequest(email, password, displayName, locale)) }

    override suspend fun me(): ParentUser = get<ParentUserDto>("v1/auth/me").toDomain()

    override suspend fun logout() {
        try {
            tokenStore.load()?.let { tokens ->
                send(HttpMethod.Post, "v1/auth/logout", authenticated = false) { jsonBody(LogoutRequest(tokens.refreshToken)) }
            }
        } finally {
            session.clear()
        }
    }

    private suspend fun signIn(path: String, body: HttpRequestBuilder.() -> Unit): ParentUser {
        val answer = send(HttpMethod.Post, path, authenticated = false, configure = body).data<AuthTokensDto>()
        tokenStore.save(answer.toDomain(nowSeconds()))
        return answer.user?.toDomain() ?: me()
    }

    // ──────── Family ────────

    override suspend fun children(): List<Child> = get<List<ChildDto>>("v1/children").map { it.toDomain() }

    override suspend fun createChild(request: CreateChildRequest): Child =
        send(HttpMethod.Post, "v1/children") { jsonBody(request) }.data<ChildDto>().toDomain()

    override suspend fun devices(childId: String): List<Device> =
        get<List<DeviceDto>>("v1/children/$childId/devices").map { it.toDomain() }

    override suspend fun pairingCode(childId: String): PairingCodeDto =
        send(HttpMethod.Post, "v1/children/$childId/pairing-code").data()

    // ──────── Security ────────

    override suspend fun deviceSecurity(childId: String, deviceId: String): DeviceSecurity =
        get<DeviceSecurityDto>(device(childId, deviceId, "security")).toDomain()

    override suspend fun deviceCommands(childId: String, deviceId: String, limit: Int): List<DeviceCommandSummary> =
        get<List<DeviceCommandSummaryDto>>(device(childId, deviceId, "commands")) { parameter("limit", limit) }
            .map { it.toDomain() }

    override suspend fun deviceSchedule(childId: String, deviceId: String): DeviceSchedule =
        get<DeviceScheduleDto>(device(childId, deviceId, "schedule")).toDomain()

    // ──────── Location and places ────────

    override suspend fun requestLocation(childId: String, deviceId: String): RequestLocationResultDto =
        send(HttpMethod.Post, device(childId, deviceId, "location/request")).data()

    override suspend fun latestLocation(childId: String, deviceId: String): DeviceLocation =
        get<LocationDto>(device(childId, deviceId, "location/latest")).toDomain()

    override suspend fun geofences(childId: String, deviceId: String, includeDeleted: Boolean): List<Geofence> =
        get<List<GeofenceDto>>(device(childId, deviceId, "geofences")) { parameter("include_deleted", includeDeleted) }
            .map { it.toDomain() }

    override suspend fun geofenceSummary(childId: String, deviceId: String): GeofenceSummary =
        get<GeofenceSummaryDto>(device(childId, deviceId, "geofences/summary")).toDomain()

    override suspend fun createGeofence(childId: String, deviceId: String, draft: GeofenceDraft): Geofence =
        send(HttpMethod.Post, device(childId, deviceId, "geofences")) { jsonBody(draft.toCreateDto()) }
            .data<GeofenceDto>().toDomain()

    override suspend fun updateGeofence(childId: String, deviceId: String, placeId: String, draft: GeofenceDraft): Geofence =
        send(HttpMethod.Patch, device(childId, deviceId, "geofences/$placeId")) { jsonBody(draft.toUpdateJson()) }
            .data<GeofenceDto>().toDomain()

    override suspend fun place(placeId: String): Place = get("v1/places/$placeId")

    override suspend fun placeMedia(placeId: String): List<PlaceMedia> = get("v1/places/$placeId/media")

    // ──────── Surveillance ────────

    override suspend fun surveillanceSettings(childId: String, deviceId: String): SurveillanceSettings =
        get<SurveillanceSettingsDto>(device(childId, deviceId, "surveillance/settings")).toDomain()

    override suspend fun surveillanceEvents(childId: String, deviceId: String): SurveillanceEvents =
        get<SurveillanceEventsDto>(device(childId, deviceId, "surveillance/events")).toDomain()

    // ──────── Alerts ────────

    override suspend fun markAlertRead(alertId: String): MarkReadResultDto =
        send(HttpMethod.Post, "v1/alerts/$alertId/read").data()

    override suspend fun unreadAlertCount(): AlertUnreadCount = get<AlertUnreadCountDto>("v1/alerts/unread-count").toDomain()

    // ──────── Push ────────

    override suspend fun pushCapabilities(): PushCapabilities =
        get<PushCapabilitiesDto>("v1/push/capabilities").let { PushCapabilities(it.webPush, it.androidPush) }

    override suspend fun registerParentPushToken(token: String, deviceLabel: String?, appVersion: String?): ParentPushTokenResult =
        send(HttpMethod.Post, "v1/push/tokens") { jsonBody(ParentTokenInDto(token = token, deviceLabel = deviceLabel, appVersion = appVersion)) }
            .data<ParentTokenOutDto>().let { ParentPushTokenResult(it.registered, it.updatedAt) }

    override suspend fun revokeParentPushToken(token: String): ParentTokenRevokeOutDto =
        send(HttpMethod.Post, "v1/push/tokens/revoke") { jsonBody(ParentTokenRevokeInDto(token)) }.data()

    override suspend fun sendParentPushTest(): ParentPushTestResult =
        send(HttpMethod.Post, "v1/push/test").data<ParentPushTestOutDto>().let { ParentPushTestResult(it.sent, it.failed, it.tokens) }

    override suspend fun changePassword(currentPassword: String, newPassword: String) {
        send(HttpMethod.Post, "v1/auth/change-password") { jsonBody(ChangePasswordRequest(currentPassword, newPassword)) }
    }

    override suspend fun updateChild(childId: String, displayName: String, birthYear: Int?): Child =
        send(HttpMethod.Patch, "v1/children/$childId") {
            jsonBody(JsonObject(mapOf("display_name" to JsonPrimitive(displayName), "birth_year" to JsonPrimitive(birthYear))))
        }.data<ChildDto>().toDomain()

    override suspend fun setChildPin(childId: String, request: ChildPinRequest) {
        send(HttpMethod.Put, "v1/children/$childId/pin") { jsonBody(request) }
    }

    override suspend fun deleteChild(childId: String) {
        send(HttpMethod.Delete, "v1/children/$childId")
    }

    override suspend fun updateDevice(childId: String, deviceId: String, patch: DevicePatchRequest): Device =
        send(HttpMethod.Patch, "v1/children/$childId/devices/$deviceId") { jsonBody(patch) }.data<DeviceDto>().toDomain()

    override suspend fun revokeDevice(childId: String, deviceId: String) {
        send(HttpMethod.Delete, "v1/children/$childId/devices/$deviceId")
    }

    override suspend fun sendDeviceCommand(childId: String, deviceId: String, request: DeviceCommandRequestDto): DeviceCommandAck =
        send(HttpMethod.Post, device(childId, deviceId, "commands")) { jsonBody(request) }.data<DeviceCommandAckDto>().toDomain()

    override suspend fun deviceUsage(childId: String, deviceId: String, days: Int): DeviceUsage =
        get<DeviceUsageDto>(device(childId, deviceId, "usage")) { parameter("days", days) }.toDomain()

    override suspend fun updateDeviceSchedule(childId: String, deviceId: String, request: DeviceScheduleUpdateRequest): DeviceSchedule =
        send(HttpMethod.Put, device(childId, deviceId, "schedule")) { jsonBody(request) }.data<DeviceScheduleDto>().toDomain()

    override suspend fun setDevicePin(childId: String, deviceId: String, request: DevicePinSetRequest) {
        send(HttpMethod.Put, device(childId, deviceId, "pin")) { jsonBody(request) }
    }

    override suspend fun revealDevicePin(childId: String, deviceId: String, request: DevicePinRevealRequest): DevicePinReveal =
        send(HttpMethod.Post, device(childId, deviceId, "pin/reveal")) { jsonBody(request) }.data<DevicePinRevealDto>().toDomain()

    override suspend fun clearDevicePin(childId: String, deviceId: String, request: DevicePinClearRequest) {
        send(HttpMethod.Post, device(childId, deviceId, "pin/clear")) { jsonBody(request) }
    }

    override suspend fun setDeviceSecurityMode(childId: String, deviceId: String, request: DeviceSecurityModeRequest) {
        send(HttpMethod.Put, device(childId, deviceId, "security/mode")) { jsonBody(request) }
    }

    override suspend fun deviceApps(childId: String, deviceId: String): List<DeviceApp> =
        get<List<DeviceAppDto>>(device(childId, deviceId, "apps")).map { it.toDomain() }

    override suspend fun updateDeviceRules(childId: String, deviceId: String, request: DeviceRulesUpdateRequest) {
        send(HttpMethod.Put, device(childId, deviceId, "rules")) { jsonBody(request) }
    }

    override suspend fun usageLimits(childId: String, deviceId: String): UsageLimits =
        get<UsageLimitsDto>(device(childId, deviceId, "usage-limits")).toDomain()

    override suspend fun updateUsageLimits(childId: String, deviceId: String, request: UsageLimitsUpdateRequest): UsageLimits =
        send(HttpMethod.Put, device(childId, deviceId, "usage-limits")) { jsonBody(request) }.data<UsageLimitsDto>().toDomain()

    override suspend fun deleteGeofence(childId: String, deviceId: String, placeId: String) {
        send(HttpMethod.Delete, device(childId, deviceId, "geofences/$placeId"))
    }

    override suspend fun daySummary(childId: String, deviceId: String, date: String): DaySummary =
        get(device(childId, deviceId, "day-summary")) { parameter("date", date) }

    override suspend fun trips(childId: String, deviceId: String, from: String?, to: String?, cursor: String?, limit: Int): TripPage {
        val page = send(HttpMethod.Get, device(childId, deviceId, "trips")) {
            from?.let { parameter("from", it) }
            to?.let { parameter("to", it) }
            cursor?.let { parameter("cursor", it) }
            parameter("limit", limit)
        }.body<ApiEnvelope<List<TripDto>>>()
        return TripPage(page.data.orEmpty().map { it.toDomain() }, page.meta?.nextCursor, page.meta?.hasMore ?: false)
    }

    override suspend fun trip(childId: String, deviceId: String, tripId: String): Trip =
        get<TripDto>(device(childId, deviceId, "trips/$tripId")).toDomain()

    override suspend fun searchPlaces(bounds: PlaceBounds?, query: String, categories: Set<String>, offset: Int, limit: Int): PlacePage {
        val page = send(HttpMethod.Get, "v1/places") {
            bounds(bounds)
            if (query.isNotBlank()) parameter("q", query.trim())
            if (categories.isNotEmpty()) parameter("categories", categories.sorted().joinToString(","))
            parameter("offset", offset)
            parameter("limit", limit)
        }.body<ApiEnvelope<List<Place>>>()
        val places = page.data.orEmpty()
        return PlacePage(places, page.meta?.total ?: places.size, page.meta?.hasMore ?: false)
    }

    override suspend fun placeCategoryCounts(bounds: PlaceBounds?): Map<String, Int> =
        get<List<PlaceCategoryCount>>("v1/place-categories/counts") { bounds(bounds) }.associate { it.category to it.count }

    override suspend fun partnerOffers(childId: String?, latitude: Double, longitude: Double): List<PartnerOffer> =
        get("v1/offers/nearby") {
            childId?.let { parameter("child_id", it) }
            parameter("latitude", latitude)
            parameter("longitude", longitude)
        }

    private fun HttpRequestBuilder.bounds(bounds: PlaceBounds?) {
        bounds?.normalized()?.let {
            parameter("south", it.south)
            parameter("west", it.west)
            parameter("north", it.north)
            parameter("east", it.east)
        }
    }

    override suspend fun alerts(cursor: String?, limit: Int, unreadOnly: Boolean, childId: String?, type: AlertKind?): AlertPage =
        get<AlertPageDto>("v1/alerts") {
            cursor?.let { parameter("cursor", it) }
            parameter("limit", limit)
            if (unreadOnly) parameter("unread_only", true)
            childId?.let { parameter("child_id", it) }
            type?.let { parameter("type", it.wireValue) }
        }.toDomain()

    override suspend fun alert(alertId: String): Alert = get<AlertDto>("v1/alerts/$alertId").toDomain()

    override suspend fun alertSettings(childId: String, deviceId: String): AlertSettings =
        get<AlertSettingsDto>(device(childId, deviceId, "alert-settings")).toDomain()

    override suspend fun updateAlertSettings(childId: String, deviceId: String, settings: AlertSettings): AlertSettings =
        send(HttpMethod.Patch, device(childId, deviceId, "alert-settings")) { jsonBody(settings.toUpdateDto()) }
            .data<AlertSettingsDto>().toDomain()

    override suspend fun updateSurveillanceSettings(childId: String, deviceId: String, body: SurveillanceSettingsUpdateDto): SurveillanceSettings =
        send(HttpMethod.Patch, device(childId, deviceId, "surveillance/settings")) { jsonBody(body) }
            .data<SurveillanceSettingsDto>().toDomain()

    override suspend fun surveillanceAlerts(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceAlerts =
        get<SurveillanceAlertsDto>(device(childId, deviceId, "surveillance/keyword-hits")) { period(days, limit, offset) }.toDomain()

    override suspend fun reviewKeywordHit(childId: String, deviceId: String, hitId: String, reviewStatus: String): SurveillanceKeywordHit =
        send(HttpMethod.Post, device(childId, deviceId, "surveillance/keyword-hits/$hitId/review")) {
            jsonBody(SurveillanceKeywordHitReviewRequest(reviewStatus))
        }.data<SurveillanceKeywordHitDto>().toDomain()

    override suspend fun clearSurveillanceAlerts(childId: String, deviceId: String): Int =
        send(HttpMethod.Delete, device(childId, deviceId, "surveillance/keyword-hits")).data<SurveillanceEventsClearDto>().removed

    override suspend fun surveillanceSearches(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceSearches =
        get<SurveillanceSearchesDto>(device(childId, deviceId, "surveillance/searches")) { period(days, limit, offset) }.toDomain()

    override suspend fun surveillanceWeb(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceWeb =
        get<SurveillanceWebDto>(device(childId, deviceId, "surveillance/web")) { period(days, limit, offset) }.toDomain()

    override suspend fun surveillanceCalls(childId: String, deviceId: String, days: Int?, limit: Int, offset: Int): SurveillanceCalls =
        get<SurveillanceCallsDto>(device(childId, deviceId, "surveillance/calls")) { period(days, limit, offset) }.toDomain()

    override suspend fun surveillanceCallContacts(childId: String, deviceId: String, days: Int?): SurveillanceCallContacts =
        get<SurveillanceCallContactsDto>(device(childId, deviceId, "surveillance/calls/contacts")) { days?.let { parameter("days", it) } }
            .toDomain()

    private fun HttpRequestBuilder.period(days: Int?, limit: Int, offset: Int) {
        days?.let { parameter("days", it) }
        parameter("limit", limit)
        parameter("offset", offset)
    }

    override suspend fun videoHistory(childId: String, deviceId: String, search: String?): VideoHistory =
        get<VideoHistoryDto>(device(childId, deviceId, "video-history")) { search?.takeIf { it.isNotBlank() }?.let { parameter("search", it) } }
            .toDomain()

    override suspend fun setVideoHistoryEnabled(childId: String, deviceId: String, enabled: Boolean): VideoHistory =
        send(HttpMethod.Patch, device(childId, deviceId, "video-history")) { jsonBody(VideoHistoryUpdateRequest(enabled)) }
            .data<VideoHistoryDto>().toDomain()

    override suspend fun clearVideoHistory(childId: String, deviceId: String): Int =
        send(HttpMethod.Delete, device(childId, deviceId, "video-history")).data<VideoHistoryClearDto>().removed

    override suspend fun createRemoteSession(childId: String, deviceId: String, body: RemoteSessionCreateRequest): RemoteSessionCreated =
        send(HttpMethod.Post, device(childId, deviceId, "remote/sessions")) { jsonBody(body) }.data<RemoteSessionCreatedDto>().toDomain()

    override suspend fun remoteSession(sessionId: String): RemoteSessionDetail =
        get<RemoteSessionDetailDto>("v1/remote/sessions/$sessionId").toDomain()

    override suspend fun addRemoteIceCandidate(sessionId: String, candidate: RemoteIceCandidate) {
        send(HttpMethod.Post, "v1/remote/sessions/$sessionId/ice") {
            jsonBody(RemoteIceCandidateDto(candidate.candidate, candidate.sdpMid, candidate.sdpMLineIndex))
        }
    }

    override suspend fun remoteControl(sessionId: String, action: String): RemoteControlAckDto =
        send(HttpMethod.Post, "v1/remote/sessions/$sessionId/control") { jsonBody(RemoteControlRequest(action)) }.data()

    override suspend fun endRemoteSession(sessionId: String): RemoteSessionDetail =
        send(HttpMethod.Post, "v1/remote/sessions/$sessionId/end").data<RemoteSessionDetailDto>().toDomain()

    override suspend fun uploadRecording(sessionId: String, bytes: ByteArray, kind: String, mimeType: String, durationMs: Int): RemoteRecording =
        send(HttpMethod.Post, "v1/remote/media/sessions/$sessionId/recordings") {
            parameter("kind", kind)
            parameter("mime_type", mimeType)
            parameter("duration_ms", durationMs)
            contentType(ContentType.Application.OctetStream)
            setBody(bytes)
        }.data<RemoteRecordingDto>().toDomain()

    override suspend fun recordings(childId: String, deviceId: String): List<RemoteRecording> =
        get<RemoteRecordingListDto>(device(childId, deviceId, "recordings")).recordings.map { it.toDomain() }

    override suspend fun downloadRecording(recordingId: String): ByteArray =
        send(HttpMethod.Get, "v1/remote/media/recordings/$recordingId").body()

    // ──────── Transport ────────

    private fun device(childId: String, deviceId: String, rest: String) = "v1/children/$childId/devices/$deviceId/$rest"

    private suspend inline fun <reified T> get(path: String, noinline configure: HttpRequestBuilder.() -> Unit = {}): T =
        send(HttpMethod.Get, path, configure = configure).data()

    private inline fun <reified B> HttpRequestBuilder.jsonBody(body: B) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    /** The envelope's data; an empty envelope is an error of the server. */
    private suspend inline fun <reified T> HttpResponse.data(): T =
        body<ApiEnvelope<T>>().data ?: throw ApiException(status.value, "Réponse vide du serveur")

    /**
     * Sends one request. Authenticated calls that get a 401 refresh the session once and retry;
     * when the refresh token is rejected the session is cleared and the 401 surfaces.
     */
    private suspend fun send(
        method: HttpMethod,
        path: String,
        authenticated: Boolean = true,
        configure: HttpRequestBuilder.() -> Unit = {},
    ): HttpResponse {
        suspend fun attempt(token: String?): HttpResponse = client.request("$base/$path") {
            this.method = method
            token?.let { bearerAuth(it) }
            configure()
        }
        if (!authenticated) return attempt(null).orThrow()
        val token = session.accessToken() ?: throw ApiException(401, "Session absente")
        val first = attempt(token)
        if (first.status != HttpStatusCode.Unauthorized) return first.orThrow()
        // A concurrent call may have refreshed the session already: then its token is the one to use.
        val fresh = session.accessToken()?.takeIf { it != token }
            ?: session.refresh()?.accessToken
            ?: throw ApiException(401, first.errorDetail())
        return attempt(fresh).orThrow()
    }

    private suspend fun HttpResponse.orThrow(): HttpResponse =
        if (status.isSuccess()) this else throw ApiException(status.value, errorDetail())

    /**
     * The text of "detail": a string as is, a list of validation errors as their joined "msg",
     * otherwise the HTTP reason.
     */
    private suspend fun HttpResponse.errorDetail(): String {
        val detail = runCatching { json.decodeFromString(ApiErrorDto.serializer(), bodyAsText()).detail }.getOrNull()
        val text = when (detail) {
            is JsonPrimitive -> detail.contentOrNull
            is JsonArray -> detail.mapNotNull { (it as? JsonObject)?.get("msg")?.jsonPrimitive?.contentOrNull }
                .joinToString("; ")
            else -> null
        }
        return text?.takeIf { it.isNotBlank() } ?: status.description
    }

    private fun nowSeconds(): Long = System.currentTimeMillis() / 1000
}
