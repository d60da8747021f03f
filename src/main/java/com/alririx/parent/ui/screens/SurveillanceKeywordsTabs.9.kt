package com.alririx.parent.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alririx.parent.R
import com.alririx.parent.shared.model.SurveillanceKeywordHit

// Maps keyword categories, severities, sources, review statuses and app names
// to the text shown for them.
@Composable
internal fun keywordCategoryLabel(category: String): String = when (category) {
    "harassment" -> stringResource(R.string.surveillance_keyword_category_harassment)
    "gambling" -> stringResource(R.string.surveillance_keyword_category_gambling)
    "self_harm" -> stringResource(R.string.surveillance_keyword_category_self_harm)
    "custom" -> stringResource(R.string.surveillance_keyword_category_custom)
    "prostitution" -> stringResource(R.string.surveillance_keyword_category_prostitution)
    "sexual" -> stringResource(R.string.surveillance_keyword_category_sexual)
    "gore" -> stringResource(R.string.surveillance_keyword_category_gore)
    "hate" -> stringResource(R.string.surveillance_keyword_category_hate)
    "scam" -> stringResource(R.string.surveillance_keyword_category_scam)
    "drugs" -> stringResource(R.string.surveillance_keyword_category_drugs)
    "weapons" -> stringResource(R.string.surveillance_keyword_category_weapons)
    "violence" -> stringResource(R.string.surveillance_keyword_category_violence)
    else -> stringResource(R.string.surveillance_keyword_category_other)
}

/**
 * Any value other than critical or warning, including an empty one, is labelled as info.
 */
@Composable
internal fun keywordSeverityLabel(severity: String): String = when (severity) {
    "critical" -> stringResource(R.string.surveillance_keyword_severity_critical)
    "warning" -> stringResource(R.string.surveillance_keyword_severity_warning)
    else -> stringResource(R.string.surveillance_keyword_severity_info)
}

/**
 * Unlisted sources fall back to the custom label rather than failing.
 */
@Composable
internal fun keywordSourceLabel(source: String): String = when (source) {
    "search" -> stringResource(R.string.surveillance_keyword_source_search)
    "sms" -> stringResource(R.string.surveillance_keyword_source_sms)
    "web" -> stringResource(R.string.surveillance_keyword_source_web)
    "notification" -> stringResource(R.string.surveillance_keyword_source_notification)
    else -> stringResource(R.string.surveillance_keyword_source_custom)
}

@Composable
private fun keywordHitSourceLabel(hit: SurveillanceKeywordHit): String {
    val channel = keywordSourceLabel(hit.sourceType)
    // Only search, web and notification hits name an app. SMS and any unknown source always show
    // the channel alone.
    val app = when (hit.sourceType) {
        "search" -> searchAppLabelOrNull(hit.sourceApp)
        "web" -> hit.sourceLabel.trim().takeIf { it.isNotBlank() }
        "notification" -> notificationAppLabel(hit)
        else -> null
    }
    // A null or blank app yields just the channel. Otherwise the channel and app are joined by a
    // spaced middle dot.
    return if (app.isNullOrBlank()) channel else "$channel · $app"
}

/**
 * An unlisted or null app id returns null, so the hit shows only the channel.
 */
@Composable
private fun searchAppLabelOrNull(app: String?): String? = when (app) {
    "chrome" -> stringResource(R.string.surveillance_searches_app_chrome)
    "youtube" -> stringResource(R.string.surveillance_searches_app_youtube)
    "tiktok" -> stringResource(R.string.surveillance_searches_app_tiktok)
    "instagram" -> stringResource(R.string.surveillance_searches_app_instagram)
    "gmail" -> stringResource(R.string.surveillance_searches_app_gmail)
    "snapchat" -> stringResource(R.string.surveillance_searches_app_snapchat)
    "facebook" -> stringResource(R.string.surveillance_searches_app_facebook)
    "whatsapp" -> stringResource(R.string.surveillance_searches_app_whatsapp)
    else -> null
}

private fun notificationAppLabel(hit: SurveillanceKeywordHit): String? {
    val provided = hit.sourceLabel.trim()
    // Trimming first makes a whitespace-only label fall through to the package lookup, so a real
    // provided label always wins over the known names.
    if (provided.isNotEmpty()) return provided
    return knownAppLabel(hit.sourceApp)
}

/**
 * Several package names map to one name, and the input is trimmed first. A null or unlisted
 * package gives null. These names are fixed text, not string resources, so they are not
 * translated.
 */
private fun knownAppLabel(packageName: String?): String? = when (packageName?.trim()) {
    "com.whatsapp", "com.whatsapp.w4b" -> "WhatsApp"
    "com.zhiliaoapp.musically", "com.zhiliaoapp.musically.go", "com.ss.android.ugc.trill" -> "TikTok"
    "com.instagram.android" -> "Instagram"
    "com.facebook.katana" -> "Facebook"
    "com.snapchat.android" -> "Snapchat"
    "com.google.android.apps.messaging" -> "Messages"
    "com.google.android.youtube" -> "YouTube"
    "com.google.android.gm" -> "Gmail"
    "org.telegram.messenger" -> "Telegram"
    else -> null
}

/**
 * Any status other than confirmed or false_positive is shown as new.
 */
@Composable
internal fun reviewStatusLabel(status: String): String = when (status) {
    "confirmed" -> stringResource(R.string.surveillance_keyword_review_confirmed)
    "false_positive" -> stringResource(R.string.surveillance_keyword_review_false_positive)
    else -> stringResource(R.string.surveillance_keyword_review_new)
}
