/*
 * Holds one app's time figures in seconds; the usage, base and total fields can be null, while the
 * bonus and restriction fields default to zero.
 */
package com.alririx.parent.shared.model

/**
 * Time breakdown for one app: base limit, bonus and restriction.
 */
data class AppTimeAdjustments(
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
     * A zero or negative grant counts as no bonus.
     */
    val hasBonus: Boolean
        get() = bonusGrantedSeconds > 0

    /**
     * Likewise, only a positive value counts as a restriction.
     */
    val hasRestriction: Boolean
        get() = restrictionSeconds > 0
}
