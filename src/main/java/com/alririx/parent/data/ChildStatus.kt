/*
 * Declares three child status values: ONLINE, STALE and OFFLINE.
 */
package com.alririx.parent.data

enum class ChildStatus { ONLINE, STALE, OFFLINE }
