package com.alririx.parent.shared.model

data class SurveillanceSearch(
    val id: String,
    val clientEventId: String,
    val packageName: String,
    val app: String,
    val screen: String,
    val queryText: String,
    val occurredAt: String?,
    val keywordHit: SurveillanceKeywordHit? = null
) {
    /**
     * Only checks keywordHit for null; its severity and review status don't matter.
     */
    val hasKeywordHit: Boolean
        get() = keywordHit != null
}
