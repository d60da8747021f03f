/*
 * Holds route patterns for the navigation graph alongside builders that fill in their
 * placeholders. Each braced name in a pattern is an argument the graph reads back, and the
 * matching function must produce the same shape, so a pattern and its builder have to change
 * together. Values are inserted as given, so ids must not contain slashes, question marks or
 * ampersands.
 */
package com.alririx.parent.ui

object Routes {
    const val HOME = "home"
    const val CHILD = "child/{childId}"
    const val CHILD_SETTINGS = "child/{childId}/settings"
    const val ALERTS = "alerts"
    const val ALERT_SETTINGS = "alerts/settings"
    const val SETTINGS = "settings"
    const val FAMILY = "family"
    const val PLAN = "plan"
    const val HELP = "help"
    const val ADD_CHILD = "add-child"
    const val PAIRING = "pairing/{childId}"
    const val FEATURE = "feature/{featureKey}"
    fun child(childId: String) = "child/$childId"
    fun childSettings(childId: String) = "child/$childId/settings"
    const val DEVICE = "device/{childId}"
    fun device(childId: String) = "device/$childId"
    const val VIDEO_HISTORY = "videos/{childId}"
    fun videoHistory(childId: String) = "videos/$childId"
    const val SURVEILLANCE = "surveillance/{childId}"
    fun surveillance(childId: String) = "surveillance/$childId"
    const val RECORDINGS = "recordings/{childId}"
    fun recordings(childId: String) = "recordings/$childId"
    /**
     * childId is a path segment and mode is a query argument; direct always supplies both.
     */
    const val DIRECT = "direct/{childId}?mode={mode}"
    fun direct(childId: String, mode: String) = "direct/$childId?mode=$mode"
    const val PROTECTION = "protection/{childId}"
    fun protection(childId: String) = "protection/$childId"
    const val APPS = "apps/{childId}"
    fun apps(childId: String) = "apps/$childId"
    const val SCREEN_TIME = "screen-time/{childId}"
    fun screenTime(childId: String) = "screen-time/$childId"

    /**
     * Both query arguments are optional here, which is why bonusRestriction may leave them out.
     */
    const val BONUS_RESTRICTION = "bonus-restriction/{childId}?packageName={packageName}&mode={mode}"
    const val USAGE = "usage/{childId}"
    fun usage(childId: String) = "usage/$childId"
    const val SECURITY = "security/{childId}"
    fun security(childId: String) = "security/$childId"
    const val SCHEDULE = "security/{childId}/schedule"
    fun schedule(childId: String) = "security/$childId/schedule"
    const val PLACES = "places/{childId}"
    fun places(childId: String) = "places/$childId"
    const val TRIPS = "trips/{childId}"
    fun trips(childId: String) = "trips/$childId"
    /**
     * Two path arguments in fixed order, childId then tripId, matching trip below.
     */
    const val TRIP = "trip/{childId}/{tripId}"
    const val MAP = "map"

    // Null or blank arguments are left out of the query string.
    fun bonusRestriction(childId: String, packageName: String? = null, mode: String? = null): String {
        // With packageName "pkg" and mode null this yields "packageName=pkg"; with both null or
        // blank the query is empty and the plain path is returned with no trailing question mark.
        val query = listOfNotNull(
            packageName?.takeIf { it.isNotBlank() }?.let { "packageName=$it" },
            mode?.takeIf { it.isNotBlank() }?.let { "mode=$it" },
        ).joinToString("&")
        return if (query.isEmpty()) "bonus-restriction/$childId" else "bonus-restriction/$childId?$query"
    }
    fun trip(childId: String, tripId: String) = "trip/$childId/$tripId"
    fun feature(key: String) = "feature/$key"
    fun pairing(childId: String) = "pairing/$childId"
}
