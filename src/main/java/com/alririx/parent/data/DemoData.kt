package com.alririx.parent.data

import com.alririx.parent.R
import com.alririx.parent.shared.model.Alert

/** The demo children; the first one is personalised from the parent's setup. */
object DemoData {

    /**
     * Doubles as the alert key: unread alerts count only when Alert.childId equals this string, so
     * renaming it loses existing alerts' counts.
     */
    const val FIRST_CHILD_ID = "child_lina"
    /**
     * Used when setup stored no birth year, so the first child always has a year.
     */
    const val DEFAULT_BIRTH_YEAR = 2016
    /**
     * Fallback theme for the first child when setup left it null or blank.
     */
    const val DEFAULT_THEME_ID = "aventure"

    /** Map center of the demo, used for the first child's position. */
    const val DEMO_CENTER_LAT = 36.8065
    /**
     * Only the first child sits exactly on this centre; the siblings use fixed coordinates close
     * to it.
     */
    const val DEMO_CENTER_LNG = 10.1815

    /**
     * The children shown on the dashboard. Only the primary (Lina) takes the
     * name, birth year and theme set during setup; the rest are fixed siblings
     * with their own avatars.
     */
    fun children(prefs: ParentPrefs, alerts: List<Alert>, currentYear: Int): List<DemoChild> {
        // A blank name is treated like a missing one, so a whitespace-only entry never shows an
        // empty name.
        val name = prefs.childName?.takeIf { it.isNotBlank() } ?: "Lina"
        // No range check on the year here; the age filter below absorbs implausible values.
        val birthYear = prefs.childBirthYear ?: DEFAULT_BIRTH_YEAR
        val themeId = prefs.childTheme?.takeIf { it.isNotBlank() } ?: DEFAULT_THEME_ID
        // Only 0..17 counts as a child's age; anything else, including a future birth year giving
        // a negative value, becomes null. Example: a birth year 20 years back gives 20, dropped.
        val age = (currentYear - birthYear).takeIf { it in 0..17 }
        // Positions/times are illustrative only.
        return listOf(
            DemoChild(
                id = FIRST_CHILD_ID,
                name = name,
                birthYear = birthYear,
                ageYears = age,
                themeId = themeId,
                avatar = AvatarStyle.LINA,
                placeRes = R.string.place_school,
                batteryPct = 78,
                minutesAgo = 4,
                status = ChildStatus.ONLINE,
                mapX = 0.30f,
                mapY = 0.34f,
                latitude = DEMO_CENTER_LAT,
                longitude = DEMO_CENTER_LNG,
                accuracyM = 18.0,
                device = DemoDevice("device_lina", "Pixel 6a", "Android 14", "2.4.1", 4, true, true),
                unreadAlerts = alerts.count { it.childId == FIRST_CHILD_ID && !it.isRead },
            ),
            DemoChild(
                id = "child_adam",
                name = "Adam",
                birthYear = 2014,
                ageYears = currentYear - 2014,
                themeId = "confetti",
                avatar = AvatarStyle.ADAM,
                placeRes = R.string.place_home,
                batteryPct = 42,
                minutesAgo = 18,
                status = ChildStatus.STALE,
                mapX = 0.74f,
                mapY = 0.30f,
                latitude = 36.8185,
                longitude = 10.174,
                accuracyM = 35.0,
                device = DemoDevice("device_adam", "Galaxy A54", "Android 13", "2.4.1", 18, true, true),
                unreadAlerts = alerts.count { it.childId == "child_adam" && !it.isRead },
            ),
            DemoChild(
                id = "child_sara",
                name = "Sara",
                birthYear = 2019,
                ageYears = currentYear - 2019,
                themeId = "aventure",
                avatar = AvatarStyle.SARA,
                placeRes = R.string.place_park,
                batteryPct = 91,
                minutesAgo = 6,
                status = ChildStatus.ONLINE,
                mapX = 0.58f,
                mapY = 0.66f,
                latitude = 36.8008,
                longitude = 10.186,
                accuracyM = 12.0,
                device = DemoDevice("device_sara", "Redmi Note 12", "Android 13", "2.4.1", 6, true, true),
                unreadAlerts = alerts.count { it.childId == "child_sara" && !it.isRead },
            ),
            DemoChild(
                id = "child_youssef",
                name = "Youssef",
                birthYear = 2012,
                ageYears = currentYear - 2012,
                themeId = "confetti",
                avatar = AvatarStyle.YOUSSEF,
                placeRes = R.string.place_grandparents,
                batteryPct = 23,
                minutesAgo = 180,
                status = ChildStatus.OFFLINE,
                mapX = 0.35f,
                mapY = 0.72f,
                latitude = 36.789,
                longitude = 10.17,
                accuracyM = 120.0,
                device = DemoDevice("device_youssef", "Pixel 4a", "Android 13", "2.3.9", 180, false, true),
                unreadAlerts = alerts.count { it.childId == "child_youssef" && !it.isRead },
            ),
        )
    }
}
