/*
 * Registers the app's five notification channels and exposes their ids. Incoming messages and the
 * notification builder refer to channels by these constant strings.
 */
package com.alririx.parent.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.alririx.parent.R

object NotificationChannels {
    const val URGENT = "alerts_urgent"
    const val ALERTS = "alerts_standard"
    const val TRIPS = "trips"
    const val DEVICE = "device"
    const val ACCOUNT = "account"

    fun createAll(context: Context) {
        // Notification channels only exist from Android O, so earlier versions have nothing to
        // register.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Registering an id that already exists does not reset the importance the user chose, so
        // this can run on every launch.
        listOf(
            Channel(URGENT, R.string.channel_alerts_urgent, NotificationManager.IMPORTANCE_HIGH),
            Channel(ALERTS, R.string.channel_alerts_standard, NotificationManager.IMPORTANCE_DEFAULT),
            Channel(TRIPS, R.string.channel_trips, NotificationManager.IMPORTANCE_DEFAULT),
            Channel(DEVICE, R.string.channel_device, NotificationManager.IMPORTANCE_DEFAULT),
            Channel(ACCOUNT, R.string.channel_account, NotificationManager.IMPORTANCE_DEFAULT),
        ).forEach { channel ->
            manager.createNotificationChannel(
                NotificationChannel(channel.id, context.getString(channel.nameRes), channel.importance),
            )
        }
    }

    /**
     * Only URGENT uses high importance; every other channel uses the default.
     */
    private data class Channel(val id: String, val nameRes: Int, val importance: Int)
}
