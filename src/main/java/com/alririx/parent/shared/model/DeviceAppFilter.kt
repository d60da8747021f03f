/*
 * Five filter choices, each paired with the lowercase string in wireValue.
 */
package com.alririx.parent.shared.model

enum class DeviceAppFilter(val wireValue: String) {
    ALL("all"),
    ALLOWED("allowed"),
    BLOCKED("blocked"),
    PROTECTED("protected"),
    NEW("new"),
}
