package com.alririx.parent

import android.Manifest
import android.app.NotificationManager
import android.os.Bundle
import com.alririx.parent.push.ParentMessagingService
import com.alririx.parent.shared.api.ParentApi
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as a user starts it: MainActivity, its links and its notifications; one job a class (Koin and Compose keep process-wide state). */
@Config(qualifiers = "fr-w411dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityAlertNotificationTest {

    @get:Rule
    val app = AppHarness()

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun anAlertNotificationsTapOpensTheAlert() {
        val other = app.pairedFamily()
        app.signedInOnThisPhone()
        val alert = runBlocking { other.alerts(null, 20, false, null, null) }.items.first { it.kind.wireValue == "geofence_entered" }
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(ParentMessagingService::class.java).create().get()
        // A new token from FCM is registered with the server for this signed-in parent.
        service.onNewToken("fcm-token-1")
        app.awaitUntil { runBlocking { GlobalContext.get().get<ParentApi>().sendParentPushTest() }.tokens == 1 }
        service.onMessageReceived(
            RemoteMessage(Bundle().apply {
                putString("type", "geofence_entered")
                putString("alert_id", alert.id)
                alert.childId?.let { putString("child_id", it) }
                alert.deviceId?.let { putString("device_id", it) }
            }),
        )
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val posted = shadowOf(manager).allNotifications.single()
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity.ACTION_OPEN_ALERT, tap.action)

        val screen = app.launch(tap)
        screen.awaitText("Gravité : Info")
    }
}
