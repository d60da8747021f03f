// Stand-in for the AlriRix server (which commands the children's devices, so it is not rebuilt here).
// A plain HTTP server on loopback that answers the paths KtorParentApi calls, keeps its state in
// memory and plays the children's devices: what a device would report comes from seed.json beside
// this file. Started in-process by the tests and by the start.
package com.alririx.parent.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.webrtc.PeerConnectionFactory

class ParentServerStub private constructor(private val server: HttpServer) : AutoCloseable {

    /** What the app is pointed at, e.g. http://127.0.0.1:43211/ */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    private class Account(val id: String, val email: String, var password: String, val user: JsonObject)

    /** One device the server speaks for: its record and what the app wrote to it. */
    private class DeviceState(var record: JsonObject) {
        val commands = mutableListOf<JsonObject>()
        var security: JsonObject = JsonObject(emptyMap())
        var schedule: JsonObject = JsonObject(emptyMap())
        var surveillanceSettings: JsonObject = JsonObject(emptyMap())
        val geofences = mutableListOf<JsonObject>()
        var locationRequestedAt: String? = null
    }

    private class Call(
        val account: Account?,
        val groups: List<String>,
        val query: Map<String, String>,
        val body: JsonObject,
    )

    private class Failure(val status: Int, val detail: String) : Exception(detail)

    private class Route(val method: String, val pattern: Regex, val open: Boolean, val handle: (Call) -> Pair<Int, JsonElement>)

    private val accounts = ConcurrentHashMap<String, Account>() // by email
    private val accessTokens = ConcurrentHashMap<String, Account>()
    private val refreshTokens = ConcurrentHashMap<String, Account>()
    private val children = ConcurrentHashMap<String, MutableList<JsonObject>>() // by account id
    private val devices = ConcurrentHashMap<String, MutableList<DeviceState>>() // by child id
    private val readAlerts = ConcurrentHashMap.newKeySet<String>()
    private val pushTokens = ConcurrentHashMap<String, MutableSet<String>>() // by account id
    private val seed: JsonObject = Json.parseToJsonElement(
        ParentServerStub::class.java.getResourceAsStream("/seed.json")!!.bufferedReader().use { it.readText() },
    ).jsonObject
    private val lock = Any()

    /** Makes every access token stale, as time would: the next authenticated call answers 401. */
    fun expireAccessTokens() = accessTokens.clear()

    /** Ends every session on the server side: access and refresh tokens are all refused. */
    fun revokeSessions() {
        accessTokens.clear()
        refreshTokens.clear()
    }

    /** Refresh calls received, to tell a single refresh from several. */
    @Volatile var refreshCount = 0
        private set

    override fun close() = server.stop(0)

    // ──────── Routes ────────

    private val routes = listOf(
        Route("GET", Regex("v1/health"), open = true) { 200 to buildJsonObject { put("status", "ok") } },
        Route("POST", Regex("v1/auth/register"), open = true) { register(it.body) },
        Route("POST", Regex("v1/auth/login"), open = true) { login(it.body) },
        Route("POST", Regex("v1/auth/refresh"), open = true) { refresh(it.body) },
        Route("POST", Regex("v1/auth/logout"), open = true) { logout(it.body) },
        Route("GET", Regex("v1/auth/me"), open = false) { 200 to it.account!!.user },
        Route("GET", Regex("v1/children"), open = false) { 200 to JsonArray(childrenOf(it.account!!)) },
        Route("POST", Regex("v1/children"), open = false) { createChild(it.account!!, it.body) },
        Route("GET", Regex("v1/children/([^/]+)/devices"), open = false) {
            200 to JsonArray(devicesOf(it.account!!, it.groups[0]).map { d -> d.record })
        },
        Route("POST", Regex("v1/children/([^/]+)/pairing-code"), open = false) { pair(it.account!!, it.groups[0]) },
        Route("GET", device("security"), open = false) { 200 to device(it).security },
        Route("GET", device("commands"), open = false) {
            val limit = it.query["limit"]?.toIntOrNull() ?: 20
            200 to JsonArray(device(it).commands.asReversed().take(limit))
        },
        Route("GET", device("schedule"), open = false) { 200 to device(it).schedule },
        Route("POST", device("location/request"), open = false) {
            val now = now()
            device(it).locationRequestedAt = now
            200 to buildJsonObject { put("requested", true); put("requested_at", now) }
        },
        Route("GET", device("location/latest"), open = false) {
            val state = device(it)
            val fix = seed["location"]?.jsonObject ?: throw Failure(404, "Aucune position connue")
            200 to fix.with("device_id" to JsonPrimitive(state.record.string("id")), "received_at" to JsonPrimitive(now()))
        },
        Route("GET", device("geofences"), open = false) {
            val all = it.query["include_deleted"] == "true"
            200 to JsonArray(device(it).geofences.filter { g -> all || g["deleted_at"] is JsonNull })
        },
        Route("GET", device("geofences/summary"), open = false) { geofenceSummary(device(it)) },
        Route("POST", device("geofences"), open = false) { saveGeofence(device(it), null, it.body) },
        Route("PATCH", device("geofences/([^/]+)"), open = false) { saveGeofence(device(it), it.groups[2], it.body) },
        Route("GET", Regex("v1/places/([^/]+)"), open = false) { 200 to place(it.groups[0]) },
        Route("GET", Regex("v1/places/([^/]+)/media"), open = false) {
            200 to JsonArray(seedList("place_media").filter { m -> m.string("place_id") == place(it.groups[0]).string("id") })
        },
        Route("GET", device("surveillance/settings"), open = false) { 200 to device(it).surveillanceSettings },
        Route("GET", device("surveillance/events"), open = false) {
            val settings = device(it).surveillanceSettings
            200 to buildJsonObject {
                val tier = settings.string("tier") ?: "off"
                put("enabled", tier != "off")
                put("tier", tier)
                put("retention_days", settings["retention_days"] ?: JsonPrimitive(90))
                put("events", JsonArray(seedList("surveillance_events")))
            }
        },
        Route("POST", Regex("v1/alerts/([^/]+)/read"), open = false) {
            val known = alertsOf(it.account!!).any { a -> a.string("id") == it.groups[0] }
            if (!known) throw Failure(404, "Alerte introuvable")
            val updated = if (readAlerts.add(it.groups[0])) 1 else 0
            200 to buildJsonObject { put("read", true); put("updated", updated) }
        },
        Route("GET", Regex("v1/alerts/unread-count"), open = false) { unreadCount(it.account!!) },
        Route("GET", Regex("v1/push/capabilities"), open = false) {
            200 to buildJsonObject { put("web_push", false); put("android_push", true) }
        },
        Route("POST", Regex("v1/push/tokens"), open = false) {
            pushTokens.getOrPut(it.account!!.id) { ConcurrentHashMap.newKeySet() } += it.body.required("token")
            200 to buildJsonObject { put("registered", true); put("updated_at", now()) }
        },
        Route("POST", Regex("v1/push/tokens/revoke"), open = false) {
            val revoked = pushTokens[it.account!!.id]?.remove(it.body.required("token")) == true
            200 to buildJsonObject { put("revoked", revoked) }
        },
        Route("POST", Regex("v1/push/test"), open = false) {
            val tokens = pushTokens[it.account!!.id]?.size ?: 0
            200 to buildJsonObject { put("sent", tokens); put("failed", 0); put("tokens", tokens) }
        },

        Route("POST", Regex("v1/auth/change-password"), open = false) { changePassword(it.account!!, it.body) },

        Route("PATCH", Regex("v1/children/([^/]+)"), open = false) { updateChild(it.account!!, it.groups[0], it.body) },
        Route("PUT", Regex("v1/children/([^/]+)/pin"), open = false) {
            val pin = it.body.required("new_pin")
            if (!pin.matches(Regex("\\d{4,6}"))) throw Failure(422, "Le code doit contenir 4 à 6 chiffres")
            child(it.account!!, it.groups[0])
            200 to buildJsonObject { put("pin_set", true) }
        },
        Route("DELETE", Regex("v1/children/([^/]+)"), open = false) {
            val child = child(it.account!!, it.groups[0])
            synchronized(lock) { childrenOf(it.account) -= child; devices.remove(it.groups[0]) }
            200 to buildJsonObject { put("deleted", true) }
        },
        Route("PATCH", Regex("v1/children/([^/]+)/devices/([^/]+)"), open = false) { updateDevice(device(it), it.body) },
        Route("DELETE", Regex("v1/children/([^/]+)/devices/([^/]+)"), open = false) {
            val state = device(it)
            synchronized(lock) { devices[it.groups[0]]?.remove(state) }
            200 to buildJsonObject { put("revoked", true) }
        },
        Route("POST", device("commands"), open = false) { command(it.account!!, device(it), it.body) },
        Route("GET", device("usage"), open = false) {
            device(it)
            val days = (it.query["days"]?.toIntOrNull() ?: 7).coerceIn(1, 90)
            200 to buildJsonObject { put("days", JsonArray((0 until days).map { back -> usageDay(back) })) }
        },
        Route("PUT", device("schedule"), open = false) { saveSchedule(device(it), it.body) },
        Route("PUT", device("pin"), open = false) { setPin(it.account!!, device(it), it.body) },
        Route("POST", device("pin/reveal"), open = false) { revealPin(it.account!!, device(it), it.body) },
        Route("POST", device("pin/clear"), open = false) { clearPin(it.account!!, device(it), it.body) },
        Route("PUT", device("security/mode"), open = false) { setPinMode(it.account!!, device(it), it.body) },

        Route("GET", device("apps"), open = false) { 200 to JsonArray(deviceApps(device(it))) },
        Route("PUT", device("rules"), open = false) { saveAppRules(device(it), it.body) },
        Route("GET", device("usage-limits"), open = false) { 200 to (usageLimits[device(it).id()] ?: JsonObject(emptyMap())) },
        Route("PUT", device("usage-limits"), open = false) { saveUsageLimits(device(it), it.body) },

        Route("DELETE", device("geofences/([^/]+)"), open = false) { deleteGeofence(device(it), it.groups[2]) },
        Route("GET", device("day-summary"), open = false) { daySummary(device(it), it.query.required("date")) },
        Route("GET", device("trips"), open = false) { trips(device(it), it.query) },
        Route("GET", device("trips/([^/]+)"), open = false) { 200 to trip(device(it), it.groups[2]) },
        Route("GET", Regex("v1/places"), open = false) { searchPlaces(it.query) },
        Route("GET", Regex("v1/place-categories/counts"), open = false) {
            200 to JsonArray(directory(it.query).groupBy { p -> p.string("category") ?: "other" }.map { (category, places) ->
                buildJsonObject { put("category", category); put("count", places.size) }
            })
        },
        Route("GET", Regex("v1/offers/nearby"), open = false) {
            it.query.required("latitude"); it.query.required("longitude")
            200 to JsonArray(seedList("partner_offers"))
        },

        Route("GET", Regex("v1/alerts"), open = false) { alertPage(it) },
        Route("GET", Regex("v1/alerts/([^/]+)"), open = false) {
            200 to (alertsOf(it.account!!).firstOrNull { a -> a.string("id") == it.groups[0] } ?: throw Failure(404, "Alerte introuvable"))
        },
        Route("GET", device("alert-settings"), open = false) { 200 to alertSettingsOf(device(it)) },
        Route("PATCH", device("alert-settings"), open = false) { saveAlertSettings(device(it), it.body) },
        Route("PATCH", device("surveillance/settings"), open = false) { saveSurveillanceSettings(device(it), it.body) },
        Route("GET", device("surveillance/keyword-hits"), open = false) { keywordHits(device(it), it.query) },
        Route("POST", device("surveillance/keyword-hits/([^/]+)/review"), open = false) { reviewHit(device(it), it.groups[2], it.body) },
        Route("DELETE", device("surveillance/keyword-hits"), open = false) {
            val state = device(it)
            val removed = keywordHitsOf(state).size
            synchronized(lock) { survCleared += state.id() }
            200 to buildJsonObject { put("removed", removed) }
        },
        Route("GET", device("surveillance/searches"), open = false) { searches(device(it), it.query) },
        Route("GET", device("surveillance/web"), open = false) { webEvents(device(it), it.query) },
        Route("GET", device("surveillance/calls"), open = false) { calls(device(it), it.query) },
        Route("GET", device("surveillance/calls/contacts"), open = false) { callContacts(device(it), it.query) },
        Route("GET", device("video-history"), open = false) { videoHistory(device(it), it.query["search"]) },
        Route("PATCH", device("video-history"), open = false) {
            val state = device(it)
            videoEnabled[state.id()] = it.body["enabled"]?.jsonPrimitive?.booleanOrNull ?: throw Failure(422, "Champ manquant : enabled")
            videoHistory(state, null)
        },
        Route("DELETE", device("video-history"), open = false) {
            val state = device(it)
            val removed = videoEventsOf(state).size
            videoCleared += state.id()
            200 to buildJsonObject { put("removed", removed) }
        },
        Route("POST", device("remote/sessions"), open = false) { createSession(it.account!!, device(it), it.body) },
        Route("GET", Regex("v1/remote/sessions/([^/]+)"), open = false) { 200 to sessionDetail(session(it)) },
        Route("POST", Regex("v1/remote/sessions/([^/]+)/ice"), open = false) {
            session(it).parentIce += it.body
            200 to buildJsonObject { put("accepted", true) }
        },
        Route("POST", Regex("v1/remote/sessions/([^/]+)/control"), open = false) { control(session(it), it.body) },
        Route("POST", Regex("v1/remote/sessions/([^/]+)/end"), open = false) {
            val session = session(it)
            session.end("parent")
            200 to sessionDetail(session)
        },
        Route("GET", device("recordings"), open = false) {
            val list = recordings[device(it).id()].orEmpty().map { r -> r.record }
            200 to buildJsonObject { put("recordings", JsonArray(list)); put("count", list.size) }
        },
    )

    private fun device(rest: String) = Regex("v1/children/([^/]+)/devices/([^/]+)/$rest")

    // ──────── Accounts ────────

    private fun register(body: JsonObject): Pair<Int, JsonElement> {
        val email = body.required("email").trim().lowercase()
        val password = body.required("password")
        if (!email.contains('@')) throw Failure(422, "Adresse e-mail invalide")
        if (password.length < 8) throw Failure(422, "Le mot de passe doit faire au moins 8 caractères")
        val id = newId()
        val user = buildJsonObject {
            put("id", id)
            put("email", email)
            put("display_name", body.string("display_name") ?: "")
            put("locale", body.string("locale") ?: "fr")
            put("role", "parent")
            put("is_active", true)
            put("created_at", now())
        }
        val account = Account(id, email, password, user)
        if (accounts.putIfAbsent(email, account) != null) throw Failure(409, "Cette adresse e-mail est déjà utilisée")
        return 201 to tokensFor(account, withUser = true)
    }

    private fun login(body: JsonObject): Pair<Int, JsonElement> {
        val account = accounts[body.required("email").trim().lowercase()]
        if (account == null || account.password != body.required("password")) {
            throw Failure(401, "E-mail ou mot de passe incorrect")
        }
        return 200 to tokensFor(account, withUser = true)
    }

    private fun refresh(body: JsonObject): Pair<Int, JsonElement> {
        refreshCount++
        // Rotation: a refresh token works once.
        val account = refreshTokens.remove(body.required("refresh_token")) ?: throw Failure(401, "Jeton de rafraîchissement refusé")
        return 200 to tokensFor(account, withUser = false)
    }

    private fun logout(body: JsonObject): Pair<Int, JsonElement> {
        refreshTokens.remove(body.required("refresh_token"))?.let { account ->
            accessTokens.values.removeIf { it === account }
        }
        return 200 to buildJsonObject { put("logged_out", true) }
    }

    private fun tokensFor(account: Account, withUser: Boolean): JsonObject {
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        accessTokens[access] = account
        refreshTokens[refresh] = account
        return buildJsonObject {
            put("access_token", access)
            put("refresh_token", refresh)
            put("expires_in", 900)
            if (withUser) put("user", account.user)
        }
    }

    // ──────── Family ────────

    private fun childrenOf(account: Account): MutableList<JsonObject> = children.getOrPut(account.id) { mutableListOf() }

    private fun createChild(account: Account, body: JsonObject): Pair<Int, JsonElement> {
        val name = body.required("display_name").trim()
        if (name.isEmpty()) throw Failure(422, "Le prénom est obligatoire")
        val year = body["birth_year"]?.jsonPrimitive?.intOrNull
        if (year != null && year !in 2000..Instant.now().toString().take(4).toInt()) {
            throw Failure(422, "Année de naissance invalide")
        }
        val child = buildJsonObject {
            put("id", newId())
            put("parent_id", account.id)
            put("display_name", name)
            put("birth_year", year?.let(::JsonPrimitive) ?: JsonNull)
            put("avatar_id", body["avatar_id"] ?: JsonNull)
            put("locale", body["locale"] ?: JsonPrimitive("fr"))
            put("is_active", true)
            put("created_at", now())
        }
        synchronized(lock) { childrenOf(account) += child }
        return 201 to child
    }

    private fun devicesOf(account: Account, childId: String): MutableList<DeviceState> {
        if (childrenOf(account).none { it.string("id") == childId }) throw Failure(404, "Enfant introuvable")
        return devices.getOrPut(childId) { mutableListOf() }
    }

    /** Issues a code; the child's phone (the seed's device) presents it at once and is paired. */
    private fun pair(account: Account, childId: String): Pair<Int, JsonElement> {
        val child = childrenOf(account).firstOrNull { it.string("id") == childId } ?: throw Failure(404, "Enfant introuvable")
        val code = (100_000..999_999).random().toString()
        val record = seed["device"]!!.jsonObject.with(
            "id" to JsonPrimitive(newId()),
            "child_id" to JsonPrimitive(childId),
            "name" to JsonPrimitive("Téléphone de ${child.string("display_name")}"),
            "paired_at" to JsonPrimitive(now()),
            "last_seen_at" to JsonPrimitive(now()),
        )
        synchronized(lock) { devicesOf(account, childId) += DeviceState(record) }
        return 201 to buildJsonObject {
            put("code", code)
            put("expires_at", stamp(Instant.now().plusSeconds(600)))
        }
    }

    private fun device(call: Call): DeviceState =
        devicesOf(call.account!!, call.groups[0]).firstOrNull { it.record.string("id") == call.groups[1] }
            ?: throw Failure(404, "Appareil introuvable")

    // ──────── Places ────────

    private fun saveGeofence(device: DeviceState, placeId: String?, body: JsonObject): Pair<Int, JsonElement> {
        val name = body.required("name").trim()
        if (name.isEmpty()) throw Failure(422, "Le nom du lieu est obligatoire")
        val radius = body["radius_m"]?.jsonPrimitive?.intOrNull ?: 0
        if (radius !in 50..5000) throw Failure(422, "Le rayon doit être entre 50 et 5000 m")
        body["schedules"]?.jsonArray?.forEach { slot ->
            val start = slot.jsonObject.required("start")
            val end = slot.jsonObject.required("end")
            if (end <= start) throw Failure(422, "Un créneau doit finir après son début")
        }
        synchronized(lock) {
            val old = placeId?.let { id -> device.geofences.firstOrNull { it.string("id") == id } ?: throw Failure(404, "Lieu introuvable") }
            val saved = (old ?: buildJsonObject {
                put("id", newId())
                put("device_id", device.record.string("id"))
                put("kind", "circle")
                put("created_at", now())
                put("deleted_at", JsonNull)
            }).with(*body.entries.map { it.key to it.value }.toTypedArray(), "updated_at" to JsonPrimitive(now()))
            if (old != null) device.geofences[device.geofences.indexOf(old)] = saved else device.geofences += saved
            return (if (old == null) 201 else 200) to saved
        }
    }

    private fun geofenceSummary(device: DeviceState): Pair<Int, JsonElement> {
        val live = device.geofences.filter { it["deleted_at"] is JsonNull }
        return 200 to buildJsonObject {
            put("total_places", device.geofences.size)
            put("active_places", live.count { it["is_active"]?.jsonPrimitive?.booleanOrNull != false })
            put("deleted_places", device.geofences.size - live.size)
            put("places", buildJsonArray {
                live.forEach { g -> add(buildJsonObject { put("id", g["id"]!!); put("name", g["name"]!!) }) }
            })
        }
    }

    private fun place(id: String): JsonObject =
        seedList("places").firstOrNull { it.string("id") == id } ?: throw Failure(404, "Lieu introuvable")

    // ──────── Alerts ────────

    /** The seed's alerts, once for each device of the account's children. */
    private fun alertsOf(account: Account): List<JsonObject> = childrenOf(account).flatMap { child ->
        devices[child.string("id")].orEmpty().flatMap { device ->
            seedList("alerts").map { alert ->
                val id = "${device.record.string("id")}-${alert.string("id")}"
                alert.with(
                    "id" to JsonPrimitive(id),
                    "child_id" to child["id"]!!,
                    "device_id" to device.record["id"]!!,
                    "device_name" to device.record["name"]!!,
                    "read_at" to if (id in readAlerts) JsonPrimitive(now()) else JsonNull,
                )
            }
        }
    }

    private fun unreadCount(account: Account): Pair<Int, JsonElement> {
        val unread = alertsOf(account).filter { it["read_at"] is JsonNull }
        return 200 to buildJsonObject {
            put("total", unread.size)
            put("by_type", JsonObject(unread.groupBy { it.string("kind") ?: "" }.mapValues { JsonPrimitive(it.value.size) }))
        }
    }

    /** A wrong current password is refused with 403 (a 401 would read as an expired session). */
    private fun changePassword(account: Account, body: JsonObject): Pair<Int, JsonElement> {
        if (account.password != body.required("current_password")) throw Failure(403, "Mot de passe actuel incorrect")
        val next = body.required("new_password")
        if (next.length < 8) throw Failure(422, "Le mot de passe doit faire au moins 8 caractères")
        account.password = next
        return 200 to buildJsonObject { put("changed", true) }
    }

    private fun child(account: Account, childId: String): JsonObject =
        childrenOf(account).firstOrNull { it.string("id") == childId } ?: throw Failure(404, "Enfant introuvable")

    private fun updateChild(account: Account, childId: String, body: JsonObject): Pair<Int, JsonElement> {
        val name = body.required("display_name").trim()
        if (name.isEmpty()) throw Failure(422, "Le prénom est obligatoire")
        val year = body["birth_year"]?.jsonPrimitive?.intOrNull
        if (year != null && year !in 2000..Instant.now().toString().take(4).toInt()) {
            throw Failure(422, "Année de naissance invalide")
        }
        synchronized(lock) {
            val old = child(account, childId)
            val saved = old.with(
                "display_name" to JsonPrimitive(name),
                "birth_year" to (year?.let(::JsonPrimitive) ?: JsonNull),
                "updated_at" to JsonPrimitive(now()),
            )
            childrenOf(account)[childrenOf(account).indexOf(old)] = saved
            return 200 to saved
        }
    }

    /** The phone reports the seed's day of use for each day, [back] days before today. */
    private fun usageDay(back: Int): JsonObject {
        val apps = seedList("usage_day")
        return buildJsonObject {
            put("date", java.time.LocalDate.now().minusDays(back.toLong()).toString())
            put("total_seconds", apps.sumOf { app -> app["foreground_seconds"]!!.jsonPrimitive.intOrNull ?: 0 })
            put("apps", JsonArray(apps))
        }
    }

    private fun updateDevice(device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        if (body.string("name")?.isBlank() == true) throw Failure(422, "Le nom du téléphone est obligatoire")
        val keys = setOf("name", "app_filter_enabled", "app_policy_mode", "location_enabled")
        synchronized(lock) {
            device.record = device.record.with(*body.entries.filter { it.key in keys }.map { it.key to it.value }.toTypedArray())
        }
        return 200 to device.record
    }

    /** A command the phone applies at once; protected ones need the parent's password. */
    private fun command(account: Account, device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        val command = body.required("command")
        if (command in setOf("lock", "unlock") && body.string("password") != account.password) {
            throw Failure(403, "Mot de passe incorrect")
        }
        val now = now()
        val minutes = body["duration_minutes"]?.jsonPrimitive?.intOrNull
        synchronized(lock) {
            when (command) {
                "lock" -> device.security = device.security.with(
                    "manual_locked" to JsonPrimitive(true), "manual_lock_at" to JsonPrimitive(now),
                    "manual_unlock_active" to JsonPrimitive(false), "lock_state" to JsonPrimitive("locked"),
                    "lock_reason" to JsonPrimitive("manual"),
                )
                "unlock" -> device.security = device.security.with(
                    "manual_locked" to JsonPrimitive(false), "lock_state" to JsonPrimitive("unlocked"),
                    "manual_unlock_active" to JsonPrimitive(minutes != null),
                    "manual_unlock_until" to (minutes?.let { JsonPrimitive(stamp(Instant.now().plusSeconds(it * 60L))) } ?: JsonNull),
                )
            }
            val record = buildJsonObject {
                put("id", newId())
                put("command", command)
                put("status", "done")
                put("created_at", now)
                put("delivered_at", now)
                put("completed_at", now)
                body["message"]?.let { put("message", it) }
                body["minutes"]?.let { put("minutes", it) }
                body["package_name"]?.let { put("package_name", it) }
                body["mode"]?.let { put("mode", it) }
            }
            device.commands += record
            device.security = device.security.with("last_command" to record)
            return 200 to buildJsonObject { put("command_id", record["id"]!!); put("status", "done"); put("duplicate", false) }
        }
    }

    /** The screen PIN each phone holds, by device id: the phone applies it at once. */
    private val devicePins = ConcurrentHashMap<String, String>()

    private fun checkPassword(account: Account, body: JsonObject) {
        if (body.string("password") != account.password) throw Failure(403, "Mot de passe incorrect")
    }

    /** Every slot needs a day 0–6 and a start before its end (HH:MM, the end may be 24:00). */
    private fun saveSchedule(device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        fun minutes(value: String?): Int? = value?.let { Regex("(\\d{2}):(\\d{2})").matchEntire(it) }
            ?.destructured?.let { (h, m) -> (h.toInt() * 60 + m.toInt()).takeIf { h.toInt() <= 24 && m.toInt() < 60 && it <= 1440 } }
        val slots = body["slots"]?.jsonArray.orEmpty().map { it.jsonObject }
        slots.forEach { slot ->
            val day = slot["day_of_week"]?.jsonPrimitive?.intOrNull
            val start = minutes(slot.string("start"))
            val end = minutes(slot.string("end"))
            if (day !in 0..6 || start == null || end == null || start >= end) throw Failure(422, "Plage horaire invalide")
        }
        synchronized(lock) {
            val version = (device.schedule["version"]?.jsonPrimitive?.intOrNull ?: 0) + 1
            val enabled = body["enabled"]?.jsonPrimitive?.booleanOrNull ?: false
            device.schedule = body.with(
                "version" to JsonPrimitive(version),
                "slots" to JsonArray(slots.map { it.with("id" to (it["id"] ?: JsonPrimitive(newId()))) }),
            )
            device.security = device.security.with("schedule_enabled" to JsonPrimitive(enabled), "schedule_version" to JsonPrimitive(version))
            return 200 to device.schedule
        }
    }

    private fun setPin(account: Account, device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        checkPassword(account, body)
        val pin = body.required("pin")
        if (!pin.matches(Regex("\\d{4,8}"))) throw Failure(422, "Le code doit contenir 4 à 8 chiffres")
        val mode = body.string("mode") ?: "boot_only"
        synchronized(lock) {
            devicePins[device.record.string("id")!!] = pin
            val now = JsonPrimitive(now())
            device.security = device.security.with(
                "pin_configured" to JsonPrimitive(true), "pin_clear_pending" to JsonPrimitive(false),
                "pin_version" to JsonPrimitive((device.security["pin_version"]?.jsonPrimitive?.intOrNull ?: 0) + 1),
                "pin_mode" to JsonPrimitive(mode), "pin_set_at" to now, "pin_applied_at" to now,
            )
        }
        return 200 to buildJsonObject { put("pin_set", true) }
    }

    private fun revealPin(account: Account, device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        checkPassword(account, body)
        val pin = devicePins[device.record.string("id")!!] ?: throw Failure(404, "Aucun code sur ce téléphone")
        return 200 to buildJsonObject {
            put("pin", pin)
            put("pin_version", device.security["pin_version"] ?: JsonPrimitive(0))
            put("applied_at", device.security["pin_applied_at"] ?: JsonNull)
        }
    }

    private fun clearPin(account: Account, device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        checkPassword(account, body)
        synchronized(lock) {
            devicePins.remove(device.record.string("id")!!)
            device.security = device.security.with(
                "pin_configured" to JsonPrimitive(false), "pin_clear_pending" to JsonPrimitive(false),
                "pin_set_at" to JsonNull, "pin_applied_at" to JsonNull,
            )
        }
        return 200 to buildJsonObject { put("cleared", true) }
    }

    private fun setPinMode(account: Account, device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        checkPassword(account, body)
        val mode = body.required("mode")
        if (mode !in setOf("boot_only", "every_wake")) throw Failure(422, "Mode inconnu")
        synchronized(lock) { device.security = device.security.with("pin_mode" to JsonPrimitive(mode)) }
        return 200 to buildJsonObject { put("pin_mode", mode) }
    }

    /** The rules the app saved for each phone (by device id, then package) and its screen-time limits. */
    private val appRules = ConcurrentHashMap<String, Map<String, JsonObject>>()
    private val usageLimits = ConcurrentHashMap<String, JsonObject>()


    /** The phone reports the seed's apps; a saved rule sets what it allows and shows. */
    private fun deviceApps(device: DeviceState): List<JsonObject> {
        val rules = appRules[device.id()].orEmpty()
        return seedList("device_apps").map { app ->
            val rule = rules[app.string("package_name")] ?: return@map app
            // A field left at its default (false) is not sent.
            app.with(
                "allowed" to (rule["allowed"] ?: JsonPrimitive(false)),
                "kiosk_visible" to (rule["kiosk_visible"] ?: JsonPrimitive(false)),
                "is_new" to JsonPrimitive(false),
            )
        }
    }

    private fun saveAppRules(device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        val mode = body.required("mode")
        if (mode !in setOf("allowlist", "blocklist")) throw Failure(422, "Mode inconnu")
        val known = seedList("device_apps").mapNotNull { it.string("package_name") }.toSet()
        val rules = body["rules"]?.jsonArray.orEmpty().map { it.jsonObject }
        if (rules.any { it.string("package_name") !in known }) throw Failure(422, "Application inconnue")
        synchronized(lock) {
            appRules[device.id()] = appRules[device.id()].orEmpty() + rules.associateBy { it.string("package_name")!! }
            device.record = device.record.with("app_policy_mode" to JsonPrimitive(mode))
        }
        return 200 to buildJsonObject { put("mode", mode); put("rules", rules.size) }
    }

    /** Minutes run 0–1440 for the whole phone and 1–1440 for one app; the message is required. */
    private fun saveUsageLimits(device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        val global = body["global_daily_minutes"]?.jsonPrimitive?.intOrNull ?: 0
        val apps = body["limits"]?.jsonArray.orEmpty().map { it.jsonObject }
        if (global !in 0..1440) throw Failure(422, "Limite quotidienne invalide")
        if (body.string("global_message").isNullOrBlank()) throw Failure(422, "Message obligatoire")
        if (apps.any { (it["daily_minutes"]?.jsonPrimitive?.intOrNull ?: 0) !in 1..1440 }) throw Failure(422, "Limite d'application invalide")
        usageLimits[device.id()] = body
        return 200 to body
    }

    /** The paging facts of the answer being built on this thread (the envelope's "meta"). */
    private val pageMeta = ThreadLocal<JsonObject?>()

    private fun Map<String, String>.required(key: String): String = this[key] ?: throw Failure(422, "Paramètre manquant : $key")

    private fun deleteGeofence(device: DeviceState, placeId: String): Pair<Int, JsonElement> = synchronized(lock) {
        val old = device.geofences.firstOrNull { it.string("id") == placeId } ?: throw Failure(404, "Lieu introuvable")
        val deleted = old.with("deleted_at" to JsonPrimitive(now()), "updated_at" to JsonPrimitive(now()))
        device.geofences[device.geofences.indexOf(old)] = deleted
        200 to deleted
    }

    /** A seed time "T07:40:00+01:00" on the given day. */
    private fun JsonObject.onDay(date: String, vararg keys: String): JsonObject =
        with(*keys.mapNotNull { key -> string(key)?.let { key to JsonPrimitive(if (it.startsWith("T")) date + it else it) } }.toTypedArray())

    private fun daySummary(device: DeviceState, date: String): Pair<Int, JsonElement> {
        runCatching { java.time.LocalDate.parse(date) }.getOrElse { throw Failure(422, "Date invalide") }
        val day = seed["day_summary"]?.jsonObject ?: throw Failure(404, "Aucune journée connue")
        val zone = day.string("timezone") ?: "Africa/Tunis"
        return 200 to buildJsonObject {
            put("date", date)
            put("timezone", zone)
            put("generated_at", now())
            put("device", buildJsonObject { put("id", device.record["id"]!!); put("name", device.record["name"]!!) })
            put("window", buildJsonObject {
                put("from", "${date}T00:00:00+01:00"); put("to", "${date}T23:59:59+01:00")
                put("effective_from", "${date}T00:00:00+01:00"); put("effective_to", "${date}T23:59:59+01:00")
                put("observable", true); put("partial", false); put("retention_limited", false)
                put("truncated_before_pairing", false); put("position_count", 240); put("late_uploads_count", 0)
                put("expected_interval_s", 60); put("gap_threshold_s", 900)
            })
            put("totals", day["totals"]!!)
            put("places", day["places"]!!)
            put("events", JsonArray(day["events"]!!.jsonArray.map { it.jsonObject.onDay(date, "start", "end") }))
            put("flags", day["flags"]!!.jsonObject.with("current" to JsonPrimitive(date == java.time.LocalDate.now().toString())))
        }
    }

    /** The seed's trips, made every day of the period (from..to, newest first); ids are "<date>_<seed id>". */
    private fun tripsBetween(device: DeviceState, from: String?, to: String?): List<JsonObject> {
        val last = to?.let(java.time.LocalDate::parse) ?: java.time.LocalDate.now()
        val first = from?.let(java.time.LocalDate::parse) ?: last.minusDays(6)
        return generateSequence(last) { it.minusDays(1) }.takeWhile { !it.isBefore(first) }.flatMap { day ->
            seedList("trips").asReversed().map { trip ->
                trip.onDay(day.toString(), "started_at", "ended_at").with(
                    "id" to JsonPrimitive("${day}_${trip.string("id")}"),
                    "device_id" to device.record["id"]!!,
                )
            }
        }.toList()
    }

    private fun trips(device: DeviceState, query: Map<String, String>): Pair<Int, JsonElement> {
        val all = tripsBetween(device, query["from"], query["to"])
        val offset = query["cursor"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 20
        val page = all.drop(offset).take(limit)
        val more = offset + page.size < all.size
        pageMeta.set(buildJsonObject {
            put("next_cursor", if (more) JsonPrimitive((offset + page.size).toString()) else JsonNull)
            put("has_more", more)
            put("total", all.size)
        })
        return 200 to JsonArray(page)
    }

    private fun trip(device: DeviceState, tripId: String): JsonObject {
        val day = tripId.substringBefore('_', "")
        return tripsBetween(device, day.ifEmpty { null }, day.ifEmpty { null }).firstOrNull { it.string("id") == tripId }
            ?: throw Failure(404, "Trajet introuvable")
    }

    /** The directory's places in the asked bounds (none: the whole country), by text and categories. */
    private fun directory(query: Map<String, String>): List<JsonObject> {
        val box = listOf("south", "west", "north", "east").map { query[it]?.toDoubleOrNull() }
        val text = query["q"]?.trim()?.lowercase().orEmpty()
        val categories = query["categories"]?.split(',')?.filter { it.isNotBlank() }?.toSet().orEmpty()
        return seedList("places").filter { p ->
            val lat = p["latitude"]!!.jsonPrimitive.content.toDouble()
            val lng = p["longitude"]!!.jsonPrimitive.content.toDouble()
            (box.any { it == null } || (lat in box[0]!!..box[2]!! && lng in box[1]!!..box[3]!!)) &&
                (text.isEmpty() || (p.string("name") ?: "").lowercase().contains(text)) &&
                (categories.isEmpty() || p.string("category") in categories)
        }
    }

    private fun searchPlaces(query: Map<String, String>): Pair<Int, JsonElement> {
        val found = directory(query)
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val page = found.drop(offset).take(query["limit"]?.toIntOrNull() ?: 50)
        pageMeta.set(buildJsonObject { put("total", found.size); put("has_more", offset + page.size < found.size) })
        return 200 to JsonArray(page)
    }

    private val alertSettings = ConcurrentHashMap<String, JsonObject>() // by device id
    private val reviews = ConcurrentHashMap<String, String>() // by device id + hit id
    private val survCleared = ConcurrentHashMap.newKeySet<String>()
    private val videoEnabled = ConcurrentHashMap<String, Boolean>()
    private val videoCleared = ConcurrentHashMap.newKeySet<String>()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val recordings = ConcurrentHashMap<String, MutableList<Recording>>() // by device id

    /** A live view: what the parent sent and what the child's device answered. */
    private inner class Session(val account: Account, val device: DeviceState, var record: JsonObject) {
        val parentIce = mutableListOf<JsonObject>()
        var answered = false
        fun id() = record.string("id")!!
        fun end(reason: String) {
            if (record.string("status") == "ended") return
            record = record.with("status" to JsonPrimitive("ended"), "end_reason" to JsonPrimitive(reason), "ended_at" to JsonPrimitive(now()))
        }
    }

    private class Recording(val record: JsonObject, val bytes: ByteArray)

    /** Recordings travel as raw bytes, outside the JSON routes: uploaded after a live view, downloaded to be played. */
    init {
        server.createContext("/v1/remote/media/") { exchange ->
            val (status, bytes, type) = try {
                val account = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
                    ?: throw Failure(401, "Jeton d'accès invalide ou expiré")
                val path = exchange.requestURI.path.trim('/').removePrefix("v1/remote/media/")
                val upload = Regex("sessions/([^/]+)/recordings").matchEntire(path)
                val download = Regex("recordings/([^/]+)").matchEntire(path)
                when {
                    exchange.requestMethod == "POST" && upload != null -> {
                        val session = sessions[upload.groupValues[1]]?.takeIf { it.account === account } ?: throw Failure(404, "Session introuvable")
                        val body = exchange.requestBody.use { it.readBytes() }
                        val (code, data) = uploadRecording(session, body, query(exchange.requestURI.rawQuery))
                        Triple(code, buildJsonObject { put("data", data) }.toString().toByteArray(), "application/json; charset=utf-8")
                    }
                    exchange.requestMethod == "GET" && download != null -> {
                        val owned = childrenOf(account).flatMap { devices[it.string("id")!!].orEmpty() }.map { it.id() }
                        val recording = owned.flatMap { recordings[it].orEmpty() }.firstOrNull { it.record.string("id") == download.groupValues[1] }
                            ?: throw Failure(404, "Enregistrement introuvable")
                        Triple(200, recording.bytes, recording.record.string("mime_type")!!)
                    }
                    else -> throw Failure(404, "Chemin inconnu : ${exchange.requestMethod} /$path")
                }
            } catch (failure: Failure) {
                Triple(failure.status, buildJsonObject { put("detail", failure.detail) }.toString().toByteArray(), "application/json; charset=utf-8")
            }
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun DeviceState.id(): String = record.string("id")!!

    /** The seed's items, stamped as reported [age_hours] before now and kept within the last [days]. */
    private fun recent(key: String, days: Int?): List<JsonObject> = seedList(key).map { item ->
        val at = Instant.now().minusSeconds(((item["age_hours"]?.jsonPrimitive?.intOrNull ?: 0) * 3600L))
        JsonObject(item - "age_hours" + ("occurred_at" to JsonPrimitive(stamp(at))))
    }.filter { days == null || Instant.parse(it.string("occurred_at")!!).isAfter(Instant.now().minusSeconds(days * 86_400L)) }

    private fun days(query: Map<String, String>): Int? = query["days"]?.toIntOrNull()?.takeIf { it > 0 }

    private fun page(items: List<JsonObject>, query: Map<String, String>, vararg extra: Pair<String, JsonElement>): Pair<Int, JsonElement> {
        val limit = query["limit"]?.toIntOrNull() ?: 100
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val settings = extra.toMap()
        return 200 to JsonObject(settings + mapOf(
            "total" to JsonPrimitive(items.size),
            "limit" to JsonPrimitive(limit),
            "offset" to JsonPrimitive(offset),
            "events" to JsonArray(items.drop(offset).take(limit)),
        ))
    }

    private fun alertPage(call: Call): Pair<Int, JsonElement> {
        val offset = call.query["cursor"]?.toIntOrNull() ?: 0
        val limit = call.query["limit"]?.toIntOrNull() ?: 20
        val all = alertsOf(call.account!!)
            .filter { call.query["unread_only"] != "true" || it["read_at"] is JsonNull }
            .filter { a -> call.query["child_id"]?.let { a.string("child_id") == it } ?: true }
            .filter { a -> call.query["type"]?.let { a.string("kind") == it } ?: true }
            .sortedByDescending { it.string("occurred_at") }
        val more = offset + limit < all.size
        return 200 to buildJsonObject {
            put("items", JsonArray(all.drop(offset).take(limit)))
            put("next_cursor", if (more) JsonPrimitive((offset + limit).toString()) else JsonNull)
            put("has_more", more)
        }
    }

    private fun alertSettingsOf(device: DeviceState): JsonObject =
        alertSettings[device.id()] ?: buildJsonObject { put("device_id", device.id()) }

    private fun saveAlertSettings(device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        body["low_battery_pct"]?.jsonPrimitive?.intOrNull?.let { if (it !in 5..50) throw Failure(422, "Seuil de batterie invalide") }
        body["no_news_minutes"]?.jsonPrimitive?.intOrNull?.let { if (it !in 10..240) throw Failure(422, "Délai sans nouvelles invalide") }
        val saved = alertSettingsOf(device).with(*body.entries.map { it.key to it.value }.toTypedArray(), "updated_at" to JsonPrimitive(now()))
        alertSettings[device.id()] = saved
        return 200 to saved
    }

    /** The plan of the stand-in: surveillance is on ("full") while one module is switched on. */
    private fun saveSurveillanceSettings(device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        body["retention_days"]?.jsonPrimitive?.intOrNull?.let { if (it !in 1..365) throw Failure(422, "Durée de conservation invalide") }
        synchronized(lock) {
            val merged = device.surveillanceSettings.with(*body.entries.map { it.key to it.value }.toTypedArray())
            val on = merged["modules"]?.jsonObject?.values?.any { it.jsonPrimitive.booleanOrNull == true } == true
            device.surveillanceSettings = merged.with("tier" to JsonPrimitive(if (on) "full" else "off"))
            return 200 to device.surveillanceSettings
        }
    }

    private fun source(device: DeviceState, key: String): Boolean =
        device.surveillanceSettings["sources"]?.jsonObject?.get(key)?.jsonPrimitive?.booleanOrNull == true

    private fun surveillanceHeader(device: DeviceState, sourceKey: String): Array<Pair<String, JsonElement>> {
        val tier = device.surveillanceSettings.string("tier") ?: "off"
        return arrayOf(
            "enabled" to JsonPrimitive(tier != "off"),
            "source_enabled" to JsonPrimitive(source(device, sourceKey)),
            "permission" to JsonPrimitive("granted"),
            "tier" to JsonPrimitive(tier),
            "retention_days" to (device.surveillanceSettings["retention_days"] ?: JsonPrimitive(90)),
        )
    }

    private fun keywordHitsOf(device: DeviceState, days: Int? = null): List<JsonObject> =
        if (device.id() in survCleared || !source(device, "keywords")) emptyList()
        else recent("surveillance_keyword_hits", days).map { hit ->
            reviews[device.id() + "/" + hit.string("id")]?.let { hit.with("review_status" to JsonPrimitive(it), "reviewed_at" to JsonPrimitive(now())) } ?: hit
        }

    private fun keywordHits(device: DeviceState, query: Map<String, String>): Pair<Int, JsonElement> {
        val hits = keywordHitsOf(device, days(query))
        fun count(key: String, value: String) = hits.count { it.string(key) == value }
        val summary = buildJsonObject {
            put("total", hits.size)
            put("critical", count("severity", "critical")); put("warning", count("severity", "warning")); put("info", count("severity", "info"))
            put("new", hits.count { (it.string("review_status") ?: "new") == "new" })
            put("confirmed", count("review_status", "confirmed")); put("false_positive", count("review_status", "false_positive"))
        }
        return page(hits, query, *surveillanceHeader(device, "keywords"), "summary" to summary)
    }

    private fun reviewHit(device: DeviceState, hitId: String, body: JsonObject): Pair<Int, JsonElement> {
        val status = body.required("review_status")
        if (status !in setOf("new", "confirmed", "false_positive")) throw Failure(422, "Statut de revue invalide")
        if (keywordHitsOf(device).none { it.string("id") == hitId }) throw Failure(404, "Alerte introuvable")
        reviews[device.id() + "/" + hitId] = status
        return 200 to keywordHitsOf(device).first { it.string("id") == hitId }
    }

    private fun searches(device: DeviceState, query: Map<String, String>): Pair<Int, JsonElement> {
        val hits = recent("surveillance_keyword_hits", null).associateBy { it.string("id") }
        val items = if (!source(device, "searches")) emptyList() else recent("surveillance_searches", days(query)).map { s ->
            s.string("keyword_hit_id")?.let { hits[it] }?.let { s - "keyword_hit_id" + ("keyword_hit" to it) }?.let(::JsonObject) ?: JsonObject(s - "keyword_hit_id")
        }
        val summary = buildJsonObject {
            put("total", items.size)
            listOf("youtube", "tiktok", "instagram", "facebook", "snapchat", "whatsapp", "gmail", "chrome").forEach { app -> put(app, items.count { it.string("app") == app }) }
            put("with_keyword_hit", items.count { it["keyword_hit"] != null })
        }
        return page(items, query, *surveillanceHeader(device, "searches"), "summary" to summary)
    }

    private fun webEvents(device: DeviceState, query: Map<String, String>): Pair<Int, JsonElement> {
        val items = if (!source(device, "web")) emptyList() else recent("surveillance_web", days(query))
        return page(items, query, surveillanceHeader(device, "web")[0], "retention_days" to JsonPrimitive(30))
    }

    private fun calls(device: DeviceState, query: Map<String, String>): Pair<Int, JsonElement> {
        val items = if (!source(device, "calls")) emptyList() else recent("surveillance_calls", days(query))
        val summary = buildJsonObject {
            put("total", items.size)
            listOf("incoming", "outgoing", "missed", "rejected", "blocked", "voicemail").forEach { t -> put(t, items.count { it.string("call_type") == t }) }
            put("unknown", items.count { it["is_new_contact"]?.jsonPrimitive?.booleanOrNull == true || it.string("number").isNullOrBlank() })
            put("total_duration_seconds", items.sumOf { it["duration_seconds"]?.jsonPrimitive?.intOrNull ?: 0 })
        }
        return page(items, query, *surveillanceHeader(device, "calls"), "summary" to summary)
    }

    private fun callContacts(device: DeviceState, query: Map<String, String>): Pair<Int, JsonElement> {
        val items = if (!source(device, "calls")) emptyList() else recent("surveillance_calls", days(query))
        val contacts = items.groupBy { it.string("number") ?: "" }.map { (number, calls) ->
            buildJsonObject {
                put("contact_name", calls.first().string("contact_name") ?: "")
                put("number", number)
                put("calls", calls.size)
                put("missed", calls.count { it.string("call_type") == "missed" })
                put("total_duration_seconds", calls.sumOf { it["duration_seconds"]?.jsonPrimitive?.intOrNull ?: 0 })
                put("last_call_at", calls.maxOf { it.string("occurred_at")!! })
                put("is_unknown", calls.any { it["is_new_contact"]?.jsonPrimitive?.booleanOrNull == true })
            }
        }
        return 200 to buildJsonObject { put("total", contacts.size); put("contacts", JsonArray(contacts)) }
    }

    private fun videoEventsOf(device: DeviceState): List<JsonObject> =
        if (device.id() in videoCleared || videoEnabled[device.id()] != true) emptyList() else recent("video_history", null)

    private fun videoHistory(device: DeviceState, search: String?): Pair<Int, JsonElement> {
        val events = videoEventsOf(device).filter { e ->
            search.isNullOrBlank() || listOf("title", "author", "description").any { e.string(it)?.contains(search, ignoreCase = true) == true }
        }
        return 200 to buildJsonObject {
            put("enabled", videoEnabled[device.id()] == true)
            put("events", JsonArray(events))
            put("retention_days", 30)
        }
    }

    // ──────── Live view: the server relays, the child's device answers as seed.json says ────────

    private fun session(call: Call): Session {
        val session = sessions[call.groups[0]] ?: throw Failure(404, "Session introuvable")
        if (session.account !== call.account) throw Failure(404, "Session introuvable")
        return session
    }

    private fun createSession(account: Account, device: DeviceState, body: JsonObject): Pair<Int, JsonElement> {
        val type = body.required("type")
        if (type !in setOf("camera", "mirror", "mic")) throw Failure(422, "Type de session invalide")
        if (body.string("offer_sdp").isNullOrBlank()) throw Failure(422, "Offre SDP manquante")
        if (sessions.values.any { it.device === device && it.record.string("status") != "ended" }) {
            throw Failure(409, "Une session est déjà en cours sur cet appareil")
        }
        val record = buildJsonObject {
            put("id", newId())
            put("device_id", device.id())
            put("type", type)
            put("audio_mode", body["audio_mode"] ?: JsonPrimitive("none"))
            put("status", "pending")
            put("reason", body["reason"] ?: JsonNull)
            put("max_duration_seconds", body["max_duration_seconds"] ?: JsonPrimitive(300))
            put("consent", "pending")
            put("created_at", now())
        }
        val session = Session(account, device, record)
        session.record = record.with("offer_sdp" to body["offer_sdp"]!!)
        sessions[session.id()] = session
        return 201 to buildJsonObject {
            put("session", session.public())
            put("session_token", "st-" + UUID.randomUUID())
            put("ice_servers", buildJsonArray { add(buildJsonObject { put("urls", buildJsonArray { add(JsonPrimitive("stun:127.0.0.1:3478")) }) }) })
            put("turn_configured", false)
        }
    }

    private fun Session.public(): JsonObject = JsonObject(record - "offer_sdp")

    /** The device answers at its first poll after the offer: consent as seeded, then its answer and candidates. */
    private fun sessionDetail(session: Session): JsonObject {
        val device = seed["remote_session"]!!.jsonObject
        synchronized(lock) {
            if (!session.answered && session.record.string("status") == "pending") {
                session.answered = true
                session.record = if (device.string("consent") == "accepted") {
                    session.record.with("status" to JsonPrimitive("active"), "consent" to JsonPrimitive("accepted"), "started_at" to JsonPrimitive(now()))
                } else {
                    session.record.with("status" to JsonPrimitive("ended"), "consent" to JsonPrimitive("refused"), "end_reason" to JsonPrimitive("consent_refused"))
                }
            }
        }
        val live = session.record.string("consent") == "accepted"
        return buildJsonObject {
            put("session", session.public())
            put("offer_sdp", session.record["offer_sdp"] ?: JsonNull)
            put("answer_sdp", if (live) device["answer_sdp"]!! else JsonNull)
            put("device_ice_candidates", if (live) device["ice_candidates"]!! else JsonArray(emptyList()))
            put("turn_configured", false)
        }
    }

    private fun control(session: Session, body: JsonObject): Pair<Int, JsonElement> {
        val action = body.required("action")
        if (session.record.string("status") != "active") throw Failure(409, "La session n'est pas en cours")
        val known = setOf("switch_camera", "mic_on", "mic_off", "media_audio_on", "media_audio_off", "mirror_on", "mirror_off")
        if (action !in known) throw Failure(422, "Commande inconnue : $action")
        // The device turns its microphone on or off on the live link of this session's offer (the WebRTC stand-in's).
        if (action.startsWith("mic_")) PeerConnectionFactory.made.lastOrNull { it.localDescription?.description == session.record.string("offer_sdp") }
            ?.deviceMicrophone(action == "mic_on")
        return 200 to buildJsonObject {
            put("action", action)
            put("applied", true)
            put("state", if (action.endsWith("_off")) "off" else "on")
        }
    }

    private fun uploadRecording(session: Session, bytes: ByteArray, query: Map<String, String>): Pair<Int, JsonElement> {        if (bytes.isEmpty()) throw Failure(422, "Enregistrement vide")
        if (bytes.size > 50 * 1024 * 1024) throw Failure(413, "Enregistrement trop volumineux")
        val record = buildJsonObject {
            put("id", newId())
            put("session_id", session.id())
            put("kind", query["kind"] ?: "video")
            put("session_type", session.record["type"]!!)
            put("mime_type", query["mime_type"] ?: "video/mp4")
            put("duration_ms", query["duration_ms"]?.toIntOrNull() ?: 0)
            put("size_bytes", bytes.size)
            put("created_at", now())
        }
        recordings.getOrPut(session.device.id()) { mutableListOf() }.add(0, Recording(record, bytes))
        return 201 to record
    }

    // ──────── Plumbing ────────

    private fun seedList(key: String): List<JsonObject> = seed[key]?.jsonArray?.map { it.jsonObject }.orEmpty()

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val path = exchange.requestURI.path.trim('/')
            val route = routes.firstOrNull { it.method == exchange.requestMethod && it.pattern.matches(path) }
                ?: throw Failure(404, "Chemin inconnu : ${exchange.requestMethod} /$path")
            val account = if (route.open) null else {
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                token?.let { accessTokens[it] } ?: throw Failure(401, "Jeton d'accès invalide ou expiré")
            }
            val text = exchange.requestBody.bufferedReader().use { it.readText() }
            val json = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            val groups = route.pattern.matchEntire(path)!!.groupValues.drop(1)
            val (code, data) = route.handle(Call(account, groups, query(exchange.requestURI.rawQuery), json))
            code to buildJsonObject { put("data", data); pageMeta.get()?.let { put("meta", it); pageMeta.remove() } }
        } catch (failure: Failure) {
            failure.status to buildJsonObject { put("detail", failure.detail) }
        } catch (error: Exception) {
            400 to buildJsonObject { put("detail", error.message ?: error.toString()) }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }.associate {
        val (key, value) = it.split('=', limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    companion object {
        /** Starts the stand-in on a free loopback port. */
        fun start(): ParentServerStub {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            server.executor = Executors.newFixedThreadPool(4) { Thread(it, "parent-server-stub").apply { isDaemon = true } }
            val stub = ParentServerStub(server)
            server.createContext("/") { stub.handle(it) }
            server.start()
            return stub
        }

        private fun now(): String = stamp(Instant.now())

        // The server writes UTC times to the microsecond, as a database timestamp keeps them.
        private val STAMP = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSX").withZone(java.time.ZoneOffset.UTC)

        private fun stamp(at: Instant): String = STAMP.format(at)

        private fun newId(): String = UUID.randomUUID().toString()

        private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

        private fun JsonObject.required(key: String): String = string(key) ?: throw Failure(422, "Champ manquant : $key")

        private fun JsonObject.with(vararg pairs: Pair<String, JsonElement>): JsonObject = JsonObject(this + pairs)
    }
}
