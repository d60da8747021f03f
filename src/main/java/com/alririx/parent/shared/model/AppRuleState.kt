package com.alririx.parent.shared.model

/**
 * Estado editable de una app para la pantalla de "Apps permitidas".
 *
 * Combina dos decisiones: [allowed] (¿se ejecuta en el dispositivo?) y
 * [kioskVisible] (¿aparece en el launcher del niño?).
 */
data class AppRuleState(
    val allowed: Boolean,
    val kioskVisible: Boolean = false,
) {
    /** La app se ejecuta y además se ve en el launcher. */
    val inKiosk: Boolean
        get() = allowed && kioskVisible
}
