package com.alririx.parent.ui

/** Which form of the auth screen is showing. */
enum class AuthMode { REGISTER, LOGIN }
