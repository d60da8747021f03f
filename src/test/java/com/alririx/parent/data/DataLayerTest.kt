package com.alririx.parent.data

import com.alririx.parent.AppHarness
import android.app.NotificationManager
import com.alririx.parent.push.NotificationChannels
import com.alririx.parent.shared.model.ParentUser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    @get:Rule
    val app = AppHarness()

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun notificationChannelsAreCreatedWithTheirNamesAndImportance() {
        NotificationChannels.createAll(context)
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val urgent = manager.getNotificationChannel(NotificationChannels.URGENT)
        assertEquals("Alertes urgentes", urgent.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, urgent.importance)
        assertEquals(5, manager.notificationChannels.size)
    }

    @Test
    fun preferencesKeepOnboardingAccountAndPerKeyLayout(): Unit = runBlocking {
        val prefs = AppPreferences(context)
        assertTrue(!prefs.data.first().onboardingCompleted)

        prefs.completeOnboarding(" Lina ", 2016, "confetti")
        prefs.setOrbitRotation("c1", 90f)
        prefs.setOrbitRotation("c2", -15.5f)
        prefs.setOrbitRotation("", 10f)
        prefs.setDaySheetFraction("acc", 0.95f)
        prefs.saveAccount(ParentUser(id = "acc", email = "p@example.org", displayName = "Parent"))
        var data = prefs.data.first()
        assertTrue(data.onboardingCompleted)
        assertEquals("Lina", data.childName)
        assertEquals(2016, data.childBirthYear)
        assertEquals(mapOf("c1" to 90f, "c2" to -15.5f), data.orbitRotations)
        assertEquals(mapOf("acc" to DAY_SHEET_MAX_FRACTION), data.daySheetFractions)
        assertEquals("p@example.org", data.account?.email)

        prefs.completeOnboarding("Lina", null, "aventure")
        prefs.clearAccount()
        data = prefs.data.first()
        assertNull(data.childBirthYear)
        assertNull(data.account)
    }
}
