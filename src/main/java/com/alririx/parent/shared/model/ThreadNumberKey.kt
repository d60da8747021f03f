package com.alririx.parent.shared.model

/**
 * Key used to match SMS messages to a thread by sender address.
 *
 * A phone number (digits with optional +, spaces, dashes, dots, parentheses or slashes) is reduced
 * to its ASCII digits, and a leading international "00" is dropped so that "+216 22 123 456" and
 * "0021622123456" share the key "21622123456". An alphanumeric sender id such as "Ooredoo" keeps
 * its letters and digits, lowercased. A blank or masked address, or one with nothing left after
 * normalisation, gives "", which callers treat as "no key" (it matches nothing).
 */
fun threadNumberKey(address: String): String {
    val value = address.trim()
    if (value.isEmpty()) return ""
    val isPhoneNumber = value.all { it.isDigit() || it in PHONE_SEPARATORS }
    if (isPhoneNumber) {
        // Non-ASCII digits (e.g. Arabic-Indic) are mapped to ASCII so both spellings share a key.
        val digits = value.filter { it.isDigit() }.map { Character.digit(it, 10) }.joinToString("")
        return if (digits.startsWith("00")) digits.substring(2) else digits
    }
    return value.filter { it.isLetterOrDigit() }.lowercase()
}

private const val PHONE_SEPARATORS = "+ -.()/"
