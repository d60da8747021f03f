/*
 * Keeps the day sheet's height fraction between 0.2 and 0.8, with 0.52 as the default. It also
 * converts per-account fraction maps to and from the "id=fraction" entries joined by '|' that
 * preferences store. Both directions clamp, so out-of-range stored or supplied values are pulled
 * into range.
 */
package com.alririx.parent.data

const val DAY_SHEET_DEFAULT_FRACTION = 0.52f

const val DAY_SHEET_MIN_FRACTION = 0.2f

const val DAY_SHEET_MAX_FRACTION = 0.8f

/**
 * NaN and infinities map to the default rather than to a bound. Example: 1.5 gives 0.8 and NaN
 * gives 0.52.
 */
fun clampDaySheetFraction(value: Float): Float =
  if (value.isNaN() || value.isInfinite()) DAY_SHEET_DEFAULT_FRACTION
  else value.coerceIn(DAY_SHEET_MIN_FRACTION, DAY_SHEET_MAX_FRACTION)

// Format: "accountId=fraction" entries separated by '|'.
fun decodeDaySheetFractions(raw: String?): Map<String, Float> {
  if (raw.isNullOrBlank()) return emptyMap()
  return raw.split('|')
    .mapNotNull { entry ->
      val separator = entry.lastIndexOf('=')
      // An empty account id or an entry without '=' is skipped. A non-numeric fraction is skipped
      // on the next line.
      if (separator <= 0) return@mapNotNull null
      val accountId = entry.substring(0, separator)
      val fraction = entry.substring(separator + 1).toFloatOrNull() ?: return@mapNotNull null
      if (accountId.isBlank()) return@mapNotNull null
      accountId to clampDaySheetFraction(fraction)
    }
    .toMap()
}

/**
 * Blank account ids are dropped. Example: {"a"=0.1} encodes as "a=0.2".
 */
fun encodeDaySheetFractions(fractions: Map<String, Float>): String =
  fractions.entries
    .filter { (accountId, _) -> accountId.isNotBlank() }
    .joinToString(separator = "|") { (accountId, fraction) ->
      "$accountId=${clampDaySheetFraction(fraction)}"
    }
