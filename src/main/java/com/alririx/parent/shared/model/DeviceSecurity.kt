package com.alririx.parent.shared.model

import kotlinx.serialization.Serializable

/**
 * ความปลอดภัยของเครื่อง
 *
 * @param pinConfigured ตั้ง PIN แล้ว (ตัวอย่าง: true)
 * @param pinVersion version ของ PIN (ตัวอย่าง: 3)
 * @param pinMode โหมดการใช้งาน PIN (ค่าเริ่มต้น: "boot_only")
 * @param pinClearPending ลบ PIN แล้ว รอ Guard confirm (ตัวอย่าง: false)
 * @param pinSetAt เวลาตั้ง PIN (null ถ้ายังไม่ตั้ง)
 * @param pinAppliedAt เวลาที่ Guard apply PIN
 * @param lastCommand คำสั่งล่าสุดที่ส่งไป Guard
 * @param manualLocked ล็อกมือ (true = ผู้ปกครองล็อกเครื่อง)
 * @param manualLockAt เวลาล็อก
 * @param manualUnlockActive admin override ยังไม่หมดอายุ
 * @param manualUnlockUntil override จะอยู่ถึงเวลานี้
 * @param scheduleEnabled เปิดใช้งาน weekly schedule (ตัวอย่าง: false)
 * @param scheduleVersion version ของ schedule
 * @param kioskAppCount จำนวน apps ที่อยู่ใน kiosk mode (ตัวอย่าง: 0)
 * @param lockState สถานะการล็อก ("locked" = หน้าจอถูกล็อก)
 * @param lockReason สาเหตุการล็อก
 * @param lockUntil เวลาที่ lock จะหมดอายุ
 */
@Serializable
data class DeviceSecurity(
    val pinConfigured: Boolean = false,
    val pinVersion: Int = 0,
    val pinMode: String = "boot_only",
    val pinClearPending: Boolean = false, // ลบ PIN แล้ว รอ Guard confirm
    val pinSetAt: String? = null,
    val pinAppliedAt: String? = null,
    val lastCommand: DeviceCommandSummary? = null,
    val manualLocked: Boolean = false,
    val manualLockAt: String? = null,
    val manualUnlockActive: Boolean = false,
    val manualUnlockUntil: String? = null,
    val scheduleEnabled: Boolean = false,
    val scheduleVersion: Int = 0,
    val kioskAppCount: Int = 0,
    val lockState: String? = null,
    val lockReason: String? = null,
    val lockUntil: String? = null,
) {
    /**
     * True only when lockState is exactly "locked". The default null, any other state string, or a
     * different letter case all read as unlocked. It ignores manualLocked and lockUntil, so a
     * manual lock or a past lockUntil changes this only when lockState itself says so.
     */
    val isScreenLocked: Boolean
        get() = lockState == "locked"

    // PIN ใช้งานได้เมื่อตั้งแล้วและไม่มีการลบค้างอยู่
    val pinReady: Boolean get() = pinConfigured && !pinClearPending
}
