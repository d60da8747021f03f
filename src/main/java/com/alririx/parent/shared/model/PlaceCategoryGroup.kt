/*
 * Sorts raw place category strings into filter groups. Each entry lists its categories in order,
 * accepts tests one category against a group, and countIn totals a per-category count map. ALL
 * matches everything.
 */
package com.alririx.parent.shared.model

enum class PlaceCategoryGroup(
    val slug: String,
    val orderedCategories: List<String>,
) {
    ALL("all", emptyList()),
    FOOD("food", listOf("restaurant", "cafe", "fast_food", "bakery")),
    SHOPPING("shopping", listOf("shop", "supermarket", "mall")),
    HEALTH("health", listOf("pharmacy", "hospital", "clinic", "dentist")),
    EDUCATION("education", listOf("school", "kindergarten")),
    LEISURE("leisure", listOf("park", "playground", "cinema", "gym", "sport", "historic_site", "beach", "museum", "entertainment")),
    HOTEL("hotel", listOf("hotel")),
    SERVICES("services", listOf("mosque", "bank", "gas_station", "beauty", "spa", "travel", "government", "real_estate", "professional", "industrial", "automotive", "finance", "event")),
    OTHER("other", listOf("other"));

    val categories: Set<String> = orderedCategories.toSet()

    /**
     * The input is lowercased before lookup, so "Cafe" matches FOOD, while ALL accepts any string.
     */
    fun accepts(category: String): Boolean =
        this == ALL || category.lowercase() in categories

    /**
     * ALL sums every count, and other groups sum only their listed keys: with {cafe=2, park=1},
     * FOOD gives 2 and ALL gives 3.
     */
    fun countIn(counts: Map<String, Int>): Int =
        if (this == ALL) counts.values.sum() else orderedCategories.sumOf { counts[it] ?: 0 }

    companion object {
        /**
         * Null or unknown slugs fall back to ALL.
         */
        fun fromSlug(slug: String?): PlaceCategoryGroup =
            entries.firstOrNull { it.slug == slug } ?: ALL
    }
}
