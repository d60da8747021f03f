/*
 * Holds one page of device apps with paging counts; defaults describe an empty first page of 50.
 */
package com.alririx.parent.shared.model

data class DeviceAppPage(
    val apps: List<DeviceApp> = emptyList(),
    val page: Int = 1,
    val pageSize: Int = 50,
    val total: Int = 0,
    val pages: Int = 1,
)
