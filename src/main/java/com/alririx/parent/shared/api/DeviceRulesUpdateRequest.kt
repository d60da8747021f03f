/*
 * Carries a mode string and per-package app rules as a serializable request, with from converting
 * domain rules into their wire form.
 */
package com.alririx.parent.shared.api

import com.alririx.parent.shared.model.DeviceAppRule
import kotlinx.serialization.Serializable

@Serializable
data class DeviceRulesUpdateRequest(
    val mode: String,
    val rules: List<DeviceAppRuleDto> = emptyList(),
) {
    companion object {
        /**
         * Copies only the package name, allowed and kiosk visibility of each rule, keeping input
         * order.
         */
        fun from(mode: String, rules: List<DeviceAppRule>): DeviceRulesUpdateRequest =
            DeviceRulesUpdateRequest(
                mode = mode,
                rules = rules.map {
                    DeviceAppRuleDto(
                        packageName = it.packageName,
                        allowed = it.allowed,
                        kioskVisible = it.kioskVisible,
                    )
                },
            )
    }
}
