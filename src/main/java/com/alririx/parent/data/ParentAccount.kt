package com.alririx.parent.data

/** Compte parental. */
data class ParentAccount(
  val id: String,
  val email: String,
  val displayName: String,
)
