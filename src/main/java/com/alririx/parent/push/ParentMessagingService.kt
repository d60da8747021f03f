/*
 * Turns Firebase pushes into local notifications. onNewToken stores the token locally and then
 * registers it in the background. onMessageReceived picks the channel, title, body and tap intent
 * from the message's data map and posts the notification. A single identifier serves as both the
 * PendingIntent request code and the notification id, so a later push for the same alert replaces
 * the earlier one.
 */
package com.alririx.parent.push

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alririx.parent.MainActivity
import com.alririx.parent.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ParentMessagingService : FirebaseMessagingService(), KoinComponent {
    private val pushManager by inject<ParentPushManager>()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the others, and the IO dispatcher
     * suits network registration.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        // The token is stored before registration, so it is kept even if the network call fails.
        // runCatching swallows that failure.
        PushTokenStore.save(this, token)
        scope.launch { runCatching { pushManager.registerToken(token) } }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Without permission, or with notifications disabled, the message is dropped rather than
        // queued.
        if (!canNotify()) return
        val data = message.data
        val type = data["type"].orEmpty()
        // An explicit channel is used only if it is one of the known ids; otherwise the type
        // decides. For example, channel "promo" with type "sos" goes to URGENT.
        val channel = data["channel"]?.takeIf { it in SUPPORTED_CHANNELS } ?: channelFor(type)
        // The title comes from the notification payload, then the data map, then a default string.
        // Blank values are skipped at each step; the body follows the same order.
        val title = message.notification?.title?.takeIf(String::isNotBlank)
            ?: data["title"]?.takeIf(String::isNotBlank)
            ?: getString(R.string.notification_default_title)
        val body = message.notification?.body?.takeIf(String::isNotBlank)
            ?: data["body"]?.takeIf(String::isNotBlank)
            ?: getString(R.string.notification_default_body)
        // A link with any other scheme is treated as if it were absent.
        val deepLink = data["deep_link"]?.takeIf { it.startsWith("alririx://") }
        val intent = Intent(this, MainActivity::class.java).apply {
            // Without a link, an alert's tap opens that alert: MainActivity rebuilds its link from
            // the alert extras; anything else opens the alert feed.
            if (deepLink == null && data["alert_id"] != null) {
                action = MainActivity.ACTION_OPEN_ALERT
                listOf("alert_id", "child_id", "device_id").forEach { key -> data[key]?.let { putExtra(key, it) } }
            } else {
                // A valid link is used as is. Without a link and without an alert_id, the tap
                // opens the alert feed.
                this.data = Uri.parse(deepLink ?: "alririx://family?view=alerts")
            }
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The identifier hashes alert_id, so each alert gets its own slot. Messages without an
        // alert_id share one slot per type, and each replaces the previous one.
        val identifier = data["alert_id"]?.hashCode() ?: type.hashCode()
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
        // new extras. FLAG_IMMUTABLE stops other apps from altering the intent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            identifier,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, channel)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(
                if (channel == NotificationChannels.URGENT) {
                    NotificationCompat.PRIORITY_HIGH
                } else {
                    NotificationCompat.PRIORITY_DEFAULT
                },
            )
            .build()
        NotificationManagerCompat.from(this).notify(identifier, notification)
    }

    private fun canNotify(): Boolean {
        // Notification permission is a runtime permission only from Android 13; earlier versions
        // skip straight to the enabled check.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    /**
     * Any unknown or empty type falls through to the standard alerts channel.
     */
    private fun channelFor(type: String): String = when (type) {
        "sos", "geofence_entered", "geofence_exited", "security" ->
            NotificationChannels.URGENT
        "low_battery", "no_news", "device_power" -> NotificationChannels.DEVICE
        "route_deviation" -> NotificationChannels.TRIPS
        else -> NotificationChannels.ALERTS
    }

    private companion object {
        /**
         * Mirrors the ids in NotificationChannels; a channel added there must be added here too,
         * or messages naming it will be routed by type instead.
         */
        val SUPPORTED_CHANNELS = setOf(
            NotificationChannels.URGENT,
            NotificationChannels.ALERTS,
            NotificationChannels.TRIPS,
            NotificationChannels.DEVICE,
            NotificationChannels.ACCOUNT,
        )
    }
}
