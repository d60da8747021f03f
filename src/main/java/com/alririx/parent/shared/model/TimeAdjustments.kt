/*
 * Holds adjustment seconds; the nullable counts default to null, and the bonus and restriction
 * counts default to zero.
 */
package com.alririx.parent.shared.model

data class TimeAdjustments(
    val usageSeconds: Int? = null,
    val baseLimitSeconds: Int? = null,
    val baseRemainingSeconds: Int? = null,
    val bonusGrantedSeconds: Int = 0,
    val bonusUsedSeconds: Int = 0,
    val bonusRemainingSeconds: Int = 0,
    val restrictionSeconds: Int = 0,
    val totalRemainingSeconds: Int? = null,
) {
    /**
     * Tests granted seconds only, so it stays true once the bonus is used up.
     */
    val hasBonus: Boolean
        get() = bonusGrantedSeconds > 0

    val hasRestriction: Boolean
        get() = restrictionSeconds > 0

    /**
     * A zero limit still counts; only null does not.
     */
    val hasBaseLimit: Boolean
        get() = baseLimitSeconds != null
}
