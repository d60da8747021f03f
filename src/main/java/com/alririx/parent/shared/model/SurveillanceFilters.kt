package com.alririx.parent.shared.model

// Client-side filters of the surveillance lists: they narrow only what is already loaded. A blank
// value, a false flag or a zero minimum means "no filter"; text matches ignore case.

private fun String?.has(query: String): Boolean = this?.contains(query.trim(), ignoreCase = true) == true

fun filterSurveillanceEvents(events: List<SurveillanceEvent>, query: String, category: String, app: String): List<SurveillanceEvent> =
    events.filter { event ->
        (query.isBlank() || listOf(event.title, event.excerpt, event.sender, event.conversationTitle, event.displayApp).any { it.has(query) }) &&
            (category.isBlank() || event.category == category) &&
            (app.isBlank() || event.packageName == app)
    }

/** The apps of every loaded event (not only the filtered ones), by package name: distinct, non-blank, sorted. */
fun surveillanceApps(events: List<SurveillanceEvent>): List<String> =
    events.map { it.packageName.trim() }.filter { it.isNotBlank() }.distinct().sorted()

fun filterSurveillanceAlerts(
    events: List<SurveillanceKeywordHit>,
    query: String,
    severity: String,
    category: String,
    sourceType: String,
    reviewStatus: String,
): List<SurveillanceKeywordHit> = events.filter { hit ->
    (query.isBlank() || listOf(hit.matchedTerm, hit.excerpt, hit.sourceLabel, hit.sourceApp).any { it.has(query) }) &&
        (severity.isBlank() || hit.severity == severity) &&
        (category.isBlank() || hit.category == category) &&
        (sourceType.isBlank() || hit.sourceType == sourceType) &&
        (reviewStatus.isBlank() || hit.reviewStatus == reviewStatus)
}

fun filterSurveillanceSearches(events: List<SurveillanceSearch>, query: String, app: String, keywordOnly: Boolean): List<SurveillanceSearch> =
    events.filter { search ->
        (query.isBlank() || search.queryText.has(query)) &&
            (app.isBlank() || search.app == app) &&
            (!keywordOnly || search.hasKeywordHit)
    }

fun filterSurveillanceWeb(events: List<SurveillanceWebEvent>, query: String, kind: String): List<SurveillanceWebEvent> =
    events.filter { event ->
        (query.isBlank() || listOf(event.url, event.domain, event.path, event.queryText).any { it.has(query) }) &&
            (kind.isBlank() || event.kind == kind)
    }

fun filterSurveillanceCalls(
    events: List<SurveillanceCall>,
    query: String,
    type: String,
    unknownOnly: Boolean,
    minDurationSeconds: Int,
): List<SurveillanceCall> = events.filter { call ->
    (query.isBlank() || call.contactName.has(query) || call.number.has(query)) &&
        (type.isBlank() || call.callType == type || call.direction == type) &&
        (!unknownOnly || call.isUnknownCaller) &&
        call.durationSeconds >= minDurationSeconds
}

fun filterSurveillanceCallContacts(contacts: List<SurveillanceCallContact>, query: String, unknownOnly: Boolean): List<SurveillanceCallContact> =
    contacts.filter { contact ->
        (query.isBlank() || contact.contactName.has(query) || contact.number.has(query)) && (!unknownOnly || contact.isUnknownCaller)
    }
