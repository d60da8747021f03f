/*
 * Tracks this device's parent push registration and publishes it as a StateFlow of
 * ParentPushState. refreshCapabilities asks the server whether Android push is supported. register
 * takes a token from PushTokenStore or Firebase and passes it to registerToken, which sends it
 * through ParentApi and records it locally on success. revoke drops the token on the server and
 * locally, and sendTest triggers a test push. Each update copies the current state, so fields such
 * as androidPushAvailable carry over between calls.
 */
package com.alririx.parent.push

import android.content.Context
import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import com.alririx.parent.shared.api.ApiException
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.model.ParentPushTestResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.tasks.await

class ParentPushManager(
    private val context: Context,
    private val api: ParentApi
) {
    private val _state = MutableStateFlow(
        ParentPushState(status = ParentPushStatus.READY)
    )
    val state: StateFlow<ParentPushState> = _state.asStateFlow()

    val isBuildEnabled: Boolean get() = true

    suspend fun refreshCapabilities() {
        if (!isBuildEnabled) {
            _state.value = ParentPushState(status = ParentPushStatus.DISABLED)
            return
        }
        val capabilities = try {
            api.pushCapabilities()
        } catch (error: Throwable) {
            _state.update { it.copy(status = ParentPushStatus.ERROR, error = error.message) }
            return
        }
        // If the server lacks Android push, SERVER_OFF wins; otherwise an existing REGISTERED
        // status is kept, so a refresh after registration does not fall back to READY.
        _state.update {
            val status = when {
                !capabilities.androidPush -> ParentPushStatus.SERVER_OFF
                it.status == ParentPushStatus.REGISTERED -> ParentPushStatus.REGISTERED
                else -> ParentPushStatus.READY
            }
            it.copy(status = status, androidPushAvailable = capabilities.androidPush, error = null)
        }
    }

    suspend fun register() {
        if (!isBuildEnabled) return
        // A stored token is reused before Firebase is asked, and a Firebase failure becomes null,
        // which ends in the ERROR state below.
        val token = PushTokenStore.read(context) ?: runCatching { firebaseToken() }.getOrNull()
        if (token.isNullOrBlank()) {
            _state.update { it.copy(status = ParentPushStatus.ERROR, error = "Token FCM indisponible.") }
            return
        }
        PushTokenStore.save(context, token)
        registerToken(token)
    }

    suspend fun registerToken(token: String) {
        if (!isBuildEnabled || token.isBlank()) return
        // Without a session the token cannot be registered yet; leave the state without an error.
        if (!runCatching { api.hasSession() }.getOrDefault(false)) {
            _state.update {
                it.copy(
                    status = if (it.androidPushAvailable) ParentPushStatus.READY else it.status,
                    error = null
                )
            }
            return
        }
        try {
            api.registerParentPushToken(token = token, deviceLabel = deviceLabel(), appVersion = "0.2.0")
        } catch (error: Throwable) {
            val apiStatus = (error as? ApiException)?.statusCode
            // A 404 is read as the server lacking the push endpoint, so availability is switched
            // off instead of reporting an ordinary error.
            val serverOff = apiStatus == 404
            _state.update {
                it.copy(
                    status = if (serverOff) ParentPushStatus.SERVER_OFF else ParentPushStatus.ERROR,
                    androidPushAvailable = if (serverOff) false else it.androidPushAvailable,
                    error = error.message
                )
            }
            return
        }
        // The token is marked locally only after the server has accepted it.
        PushTokenStore.markRegistered(context, token)
        _state.update {
            it.copy(status = ParentPushStatus.REGISTERED, androidPushAvailable = true, error = null)
        }
    }

    suspend fun revoke() {
        val token = PushTokenStore.read(context)
        if (token != null && isBuildEnabled) {
            // A failed server revoke is ignored, and the local token is cleared either way.
            runCatching { api.revokeParentPushToken(token) }
        }
        PushTokenStore.clear(context)
        if (isBuildEnabled) {
            _state.update { it.copy(status = ParentPushStatus.READY, error = null) }
        }
    }

    suspend fun sendTest(): ParentPushTestResult {
        // If the API throws, the exception propagates and the state stays unchanged.
        val result = api.sendParentPushTest()
        _state.update { it.copy(status = ParentPushStatus.REGISTERED, androidPushAvailable = true, error = null) }
        return result
    }

    private suspend fun firebaseToken(): String =
        FirebaseMessaging.getInstance().token.await()

    /**
     * Manufacturer and model are joined, trimmed in case either is empty, and capped at 80
     * characters.
     */
    private fun deviceLabel(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(80)
}
