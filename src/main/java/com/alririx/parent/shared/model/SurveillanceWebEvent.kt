/*
 * Describes one web event, with flags derived from its kind and path.
 */
package com.alririx.parent.shared.model

data class SurveillanceWebEvent(
    val id: String,
    val packageName: String,
    val kind: String,
    val url: String,
    val domain: String,
    val path: String,
    val queryText: String,
    val occurredAt: String?,
) {
    val isSearch: Boolean
        get() = kind == "search"

    /**
     * False for a blank path or a bare "/", so a root URL has no path.
     */
    val hasPath: Boolean
        get() = path.isNotBlank() && path != "/"
}
