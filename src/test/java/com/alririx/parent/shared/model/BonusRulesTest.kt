/*
 * Checks the time arithmetic behind the bonus and restriction figures: daily totals from
 * timeAdjustments, per-app totals from appTimeAdjustments, projections from projectedTotalSeconds,
 * and the summary of grant commands from timeHistoryFacts.
 */
package com.alririx.parent.shared.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BonusRulesTest {

    /**
     * A 60-minute limit with 1200 seconds used is the base that each case below adjusts.
     */
    private val today = UsageToday(date = "2026-12-16", totalSeconds = 1200, limitMinutes = 60)

    @Test
    fun dayTotalsComeFromTheSameDayBonusAndAreDerivedWhenMissing() {
        val bonus = UsageBonus(day = "2026-12-16", dailyGrantedSeconds = 600, dailyRestrictionSeconds = 300)
        // Worked example: the limit is 60 × 60 = 3600 s. The bonus is for the same day, so its 600
        // granted and 300 restricted seconds apply: 3600 − 1200 + 600 − 300 = 2700 remaining.
        val adjustments = timeAdjustments(today, bonus)
        assertEquals(1200, adjustments.usageSeconds)
        assertEquals(3600, adjustments.baseLimitSeconds)
        assertEquals(300, adjustments.restrictionSeconds)
        assertEquals(2700, adjustments.totalRemainingSeconds)

        // A bonus dated another day is ignored. The granted seconds come from the usage record
        // instead, and no restriction applies.
        val yesterday = timeAdjustments(today.copy(bonusGrantedSeconds = 60), bonus.copy(day = "2026-12-15"))
        assertEquals(60, yesterday.bonusGrantedSeconds)
        assertEquals(0, yesterday.restrictionSeconds)

        // A remaining total that the usage record reports is kept as-is instead of being derived.
        // With a zero limit there is no total, only the reported base remaining.
        val reported = timeAdjustments(today.copy(totalRemainingSeconds = 42), bonus)
        assertEquals(42, reported.totalRemainingSeconds)
        val unlimited = timeAdjustments(today.copy(limitMinutes = 0, remainingSeconds = 77), null)
        assertNull(unlimited.totalRemainingSeconds)
        assertEquals(77, unlimited.baseRemainingSeconds)
    }

    @Test
    fun appTotalsCountOnlyTheBaseTimeBeyondTheBonus() {
        val bonus = UsageBonusApp("com.game", usedSeconds = 200, remainingSeconds = 100, restrictionSeconds = 120)
        // The numbers fit this reading: 30 min = 1800 s, and usage beyond the 200 bonus seconds is
        // 800. That gives 1800 − 800 − 120 = 880 base remaining, and adding the 100 bonus seconds
        // left gives 980.
        val app = appTimeAdjustments(usageSeconds = 1000, limitMinutes = 30, bonus = bonus)
        assertEquals(880, app.baseRemainingSeconds)
        assertEquals(980, app.totalRemainingSeconds)
        assertEquals(120, app.restrictionSeconds)
        val noLimit = appTimeAdjustments(usageSeconds = 1000, limitMinutes = 0, bonus = bonus)
        assertNull(noLimit.baseLimitSeconds)
        assertEquals(1000, noLimit.usageSeconds)
        // With 300 s and 10 minutes, a restriction would reach 300 − 600 and stops at 0, while a
        // bonus gives 300 + 600 = 900.
        assertEquals(0, projectedTotalSeconds(300, TimeAdjustmentMode.RESTRICTION, 10))
        assertEquals(900, projectedTotalSeconds(300, TimeAdjustmentMode.BONUS, 10))
    }

    @Test
    fun historyFactsSumAppliedGrantsAndCountWaitingAndFailedOnes() {
        // createdAt repeats the id, so creation order follows the ids rather than the order of the
        // list.
        fun grant(id: String, status: String, minutes: Int?, mode: String = "bonus") =
            DeviceCommandSummary(id, "grant_time", status, minutes = minutes, mode = mode, createdAt = id)
        val facts = timeHistoryFacts(
            listOf(
                grant("3", "done", 15),
                grant("1", "done", 10),
                grant("2", "done", 20, mode = "restriction"),
                grant("4", "pending", 5),
                grant("5", "failed", 5),
                grant("6", "cancelled", 5),
                DeviceCommandSummary("7", "lock", "done"),
            ),
        )
        // Only done grants add minutes. The two done bonuses total 25 and are listed in creation
        // order 10, 15. Pending counts once, while failed and cancelled both count as failed. The
        // net is 25 − 20 = 5, and the lock command is ignored.
        assertEquals(2, facts.bonusCount)
        assertEquals(25, facts.bonusMinutes)
        assertEquals(listOf(10, 15), facts.bonusMinutesList)
        assertEquals(20, facts.restrictionMinutes)
        assertEquals(listOf(20), facts.restrictionMinutesList)
        assertEquals(1, facts.pendingCount)
        assertEquals(2, facts.failedCount)
        assertEquals(5, facts.netMinutes)
    }
}
