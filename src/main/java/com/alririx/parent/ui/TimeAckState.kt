package com.alririx.parent.ui

/** Confirmation state of the child's last time command. */
enum class TimeAckState { IDLE, PENDING, APPLIED, FAILED }
