package com.alririx.parent.ui

// Access-ordered map that keeps at most 8 entries, evicting the least recently used one.
internal class DirectoryZoneCountsCache : LinkedHashMap<String, Map<String, Int>>(8, 0.75f, true) {
  /**
   * Checked after every insert; returning true drops the eldest entry, capping size at 8.
   */
  override fun removeEldestEntry(
    eldest: MutableMap.MutableEntry<String, Map<String, Int>>?,
  ): Boolean = size > 8
}
