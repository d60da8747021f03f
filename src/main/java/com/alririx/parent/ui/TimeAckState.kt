package com.alririx.parent.ui

/** Estado de confirmación del último comando de tiempo del niño. */
enum class TimeAckState { IDLE, PENDING, APPLIED, FAILED }
