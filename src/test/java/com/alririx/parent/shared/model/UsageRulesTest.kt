/*
 * Checks the usage-limit helpers: splitting durations, bar fractions, validation order,
 * normalisation of a draft, coherence warnings against the global limit, and counting changes
 * between saved and draft limits. Every case starts from one valid set of limits and alters a copy
 * of it.
 */
package com.alririx.parent.shared.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UsageRulesTest {

    /**
     * Passes validation, and its two apps add up to 75 minutes against a 60-minute global limit.
     */
    private val valid = UsageLimits(
        enabled = true,
        globalDailyMinutes = 60,
        globalMessage = "Pause",
        limits = listOf(UsageLimit("com.game", 30), UsageLimit("com.video", 45)),
    )

    @Test
    fun durationsSplitIntoHoursAndMinutes() {
        // 3725 s is 1 h 2 min 5 s, and the seconds are dropped. 45 s gives zero hours and minutes
        // with the flag set. A negative value clamps to zero without the flag. The fraction caps
        // at 1, and a zero limit gives 0.
        assertEquals(UsageDuration(1, 2, false), usageDuration(3725))
        assertEquals(UsageDuration(0, 0, true), usageDuration(45))
        assertEquals(UsageDuration(0, 0, false), usageDuration(-5))
        assertEquals(1f, usageBarFraction(500, 100))
        assertEquals(0f, usageBarFraction(50, 0))
    }

    @Test
    fun validationReportsTheFirstBrokenRuleInOrder() {
        assertNull(validateUsageLimits(valid))
        // Both the minutes and the message are broken here, but only the range error is reported
        // because the checks run in a fixed order. 1441 is one more than the minutes in a day.
        assertEquals(
            UsageLimitsError.GLOBAL_MINUTES_RANGE,
            validateUsageLimits(valid.copy(globalDailyMinutes = 1441, globalMessage = " ")),
        )
        assertEquals(UsageLimitsError.GLOBAL_MESSAGE_BLANK, validateUsageLimits(valid.copy(globalMessage = " ")))
        // The per-day list has seven entries. Null means no value for that day, and a negative
        // value is out of range.
        assertEquals(
            UsageLimitsError.DAY_MINUTES_RANGE,
            validateUsageLimits(valid.copy(dailyMinutesByDay = listOf(null, -1, null, null, null, null, null))),
        )
        // 101 apps exceeds the number allowed, which is reported before any check on a single app.
        assertEquals(
            UsageLimitsError.TOO_MANY_APPS,
            validateUsageLimits(valid.copy(limits = List(101) { UsageLimit("p$it", 10) })),
        )
        assertEquals(UsageLimitsError.APP_PACKAGE_BLANK, validateUsageLimits(valid.copy(limits = listOf(UsageLimit(" ", 10)))))
        assertEquals(UsageLimitsError.APP_MINUTES_RANGE, validateUsageLimits(valid.copy(limits = listOf(UsageLimit("a", 0)))))
        assertEquals(
            UsageLimitsError.DUPLICATE_APP,
            validateUsageLimits(valid.copy(limits = listOf(UsageLimit("a", 10), UsageLimit("a", 20)))),
        )
    }

    @Test
    fun normalizingPadsDaysTrimsAndSortsApps() {
        val draft = valid.copy(
            dailyMinutesByDay = listOf(10, 20),
            action = "explode",
            globalMessage = "  ",
            limits = listOf(UsageLimit(" z.app ", 10, " bye "), UsageLimit("a.app", 5)),
        )
        // The day list is padded with nulls to seven entries, and an unknown action becomes pause.
        // A blank global message takes the trimmed default passed in. Package names and messages
        // are trimmed, and apps are sorted by package.
        val normal = normalizeUsageLimits(draft, " Stop ")
        assertEquals(listOf(10, 20, null, null, null, null, null), normal.dailyMinutesByDay)
        assertEquals("pause", normal.action)
        assertEquals("Stop", normal.globalMessage)
        assertEquals(listOf("a.app", "z.app"), normal.limits.map { it.packageName })
        assertEquals("bye", normal.limits[1].message)
        // A day with its own minutes uses them. With no day list, the global minutes apply.
        assertEquals(40, valid.copy(dailyMinutesByDay = listOf(null, 40)).dailyMinutesFor(1))
        assertEquals(60, valid.dailyMinutesFor(0))
    }

    @Test
    fun coherenceWarnsWhenAppsExceedTheGlobalLimit() {
        // Worked example: 30 + 45 + 90 = 165 app minutes against a global limit of 60. The sum
        // exceeds the limit, and only the 90-minute app exceeds it on its own.
        val over = usageLimitCoherence(valid.copy(limits = valid.limits + UsageLimit("com.huge", 90)))
        assertEquals(165, over.appMinutesTotal)
        assertEquals(listOf("com.huge"), over.appsOverGlobal)
        assertTrue(over.sumExceedsGlobal && over.hasWarning)

        // A zero global limit, a disabled app, or limits that are disabled as a whole produce no
        // warning, and disabled apps are not counted.
        val noCap = usageLimitCoherence(valid.copy(globalDailyMinutes = 0))
        assertFalse(noCap.hasWarning)
        val disabledApp = usageLimitCoherence(valid.copy(limits = listOf(UsageLimit("a", 90, enabled = false))))
        assertEquals(0, disabledApp.appCount)
        assertFalse(usageLimitCoherence(valid.copy(enabled = false, globalDailyMinutes = 1)).hasWarning)
    }

    @Test
    fun changesCountOncePerFieldAndPerPackage() {
        val draft = valid.copy(
            globalMessage = " Pause ",
            action = "lock",
            limits = listOf(UsageLimit("com.game", 40, "x"), UsageLimit("com.new", 10)),
        )
        // action + com.game changed + com.video removed + com.new added; the trimmed message is equal.
        assertEquals(4, countUsageLimitChanges(valid, draft))
        // With no saved baseline, nothing counts as a change.
        assertEquals(0, countUsageLimitChanges(null, draft))
        // withLimit drops the existing entry for the package and appends the new one at the end.
        // withoutLimit removes the entry.
        assertEquals(listOf(UsageLimit("com.video", 45), UsageLimit("com.game", 5)), valid.withLimit(UsageLimit("com.game", 5)).limits)
        assertEquals(listOf(UsageLimit("com.video", 45)), valid.withoutLimit("com.game").limits)
    }
}
