package com.alririx.parent.data

/** Parent account. */
data class ParentAccount(
  val id: String,
  val email: String,
  val displayName: String,
)
