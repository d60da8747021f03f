/*
 * Immutable push-test screen state; defaults mean not sending, no message, zero count, no error.
 */
package com.alririx.parent.ui

data class PushTestUiState(
  val sending: Boolean = false,
  val message: Int? = null,
  val count: Int = 0,
  val error: Boolean = false
)
