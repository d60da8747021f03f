/*
 * Shows one partner offer as a bottom sheet over a dimmed scrim that closes the sheet when tapped.
 * The sheet has a fixed-height media header and a scrolling body with the offer's details and
 * actions. OfferVisual picks the header renderer: a Lottie view, a decoded animated image, a muted
 * looping ExoPlayer video, or a static bitmap, with a gold placeholder as the fallback. Remote
 * bitmaps load off the main thread through rememberRemoteBitmap, and absoluteAssetUrl turns
 * relative paths into full URLs first. Site, phone and map actions start other apps through
 * intents and ignore launch failures.
 */
package com.alririx.parent.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.alririx.parent.R
import com.alririx.parent.shared.model.PartnerOffer
import com.alririx.parent.ui.components.SoftAction
import androidx.compose.ui.res.stringResource
import com.alririx.parent.ui.theme.LocalMascotTokens
import com.alririx.parent.ui.theme.soft
import com.alririx.parent.ui.theme.toComposeColor

import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shared accent colour for the badge gradient, the FEATURED chip, the placeholder and the
 * directions button.
 */
internal val OFFER_GOLD = Color(0xFFC78A1B)

/**
 * Full-screen overlay: the scrim and the sheet are siblings in one BoxWithConstraints, so the
 * sheet draws on top of the scrim. Both onClose paths, the scrim tap and the close icon, leave the
 * actual dismissal to the caller.
 */
@Composable
fun PartnerOfferSheet(
    offer: PartnerOffer,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalMascotTokens.current
    val context = LocalContext.current
    // Passing these interaction sources together with a null indication means neither clickable
    // shows a ripple.
    val scrimInteraction = remember { MutableInteractionSource() }
    val sheetInteraction = remember { MutableInteractionSource() }

    BoxWithConstraints(modifier.fillMaxSize()) {
        // The sheet may take at most 90% of the available height. On an 800dp-tall box that is
        // 720dp, and anything taller scrolls inside the body column.
        val sheetMaxHeight = maxHeight * 0.9f
        Box(
            Modifier
                .fillMaxSize()
                .background(tokens.scrim.toComposeColor().copy(alpha = 0.58f))
                .clickable(interactionSource = scrimInteraction, indication = null, onClick = onClose),
        )
        // The do-nothing clickable makes taps inside the sheet land here, so they never reach the
        // scrim's onClose handler.
        Surface(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = sheetMaxHeight)
                .clickable(interactionSource = sheetInteraction, indication = null, onClick = {}),
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            color = tokens.sheetSurface.toComposeColor(),
            shadowElevation = 24.dp,
        ) {
            Column(Modifier.fillMaxWidth()) {
                Box(Modifier.fillMaxWidth().height(280.dp)) {
                    OfferVisual(offer, Modifier.fillMaxSize())
                    // The three colours are spread evenly, so the top half stays clear and the
                    // bottom half darkens to 62% black. This keeps the white badge text readable
                    // over any image.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        Color.Transparent,
                                        Color.Transparent,
                                        Color.Black.copy(alpha = 0.62f),
                                    ),
                                ),
                            ),
                    )
                    IconButton(onClose, Modifier.align(Alignment.TopEnd).padding(12.dp)) {
                        Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White)
                    }
                    Row(
                        Modifier
                            .align(Alignment.BottomStart)
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PartnerBadge(offer)
                        // Only a positive priority shows the FEATURED chip. Zero or a negative
                        // value shows nothing.
                        if (offer.priority > 0) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                "FEATURED",
                                modifier = Modifier
                                    .background(OFFER_GOLD, RoundedCornerShape(50))
                                    .padding(horizontal = 9.dp, vertical = 4.dp),
                                color = Color.White,
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 0.8.sp,
                            )
                        }
                    }
                }
                // Only this body scrolls. The 280dp visual above stays fixed, so a long body
                // cannot push the header off the sheet.
                Column(
                    Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 18.dp).padding(top = 18.dp, bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Text(offer.title, Modifier.fillMaxWidth(), color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black)
                    OfferMetaCard(offer)
                    // A null description renders as an empty Text, and long text is cut at three
                    // lines.
                    Text(offer.description.orEmpty(), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodyMedium, lineHeight = 20.sp, maxLines = 3)
                    AffiliationContact(offer)
                    // This enabled check matches the early returns in openOfferDirections, so the
                    // button is active only when both coordinates exist.
                    Button(
                        onClick = { openOfferDirections(context, offer) },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        enabled = offer.partnerLatitude != null && offer.partnerLongitude != null,
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = OFFER_GOLD),
                    ) {
                        Icon(Icons.Filled.Map, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Get directions")
                    }
                }
            }
        }
    }
}

/**
 * The logo starts as null and stays null when the URL is missing or the download or decode fails.
 * In all those cases the circle shows the offer icon in place of the logo.
 */
@Composable
internal fun PartnerBadge(offer: PartnerOffer) {
    val logo = rememberRemoteBitmap(offer.partnerLogoUrl)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(44.dp).clip(CircleShape)
                .background(Brush.linearGradient(listOf(OFFER_GOLD, OFFER_GOLD.soft(0.7f)))),
            contentAlignment = Alignment.Center,
        ) {
            if (logo != null) {
                // The ImageView is built once in the factory. The update block sets the bitmap
                // again whenever a newly loaded logo arrives.
                AndroidView(
                    factory = {
                        ImageView(it).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                            )
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { it.setImageBitmap(logo) },
                )
            } else {
                Icon(Icons.Filled.LocalOffer, contentDescription = null, modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Surface(shape = RoundedCornerShape(50), color = OFFER_GOLD.soft(0.16f)) {
                Text("PARTNER", modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp), color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Spacer(Modifier.height(3.dp))
            Text(
                offer.partnerCategory,
                color = LocalMascotTokens.current.textSecondary.toComposeColor(),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The branches are checked in order. Each animated branch needs hasAnimation, a matching
 * animationType and a non-null animationUrl. Copying animationUrl into a local val lets the null
 * check smart-cast it. Anything that matches no branch falls to a static image that prefers
 * imageUrl over posterUrl.
 */
@Composable
internal fun OfferVisual(offer: PartnerOffer, modifier: Modifier = Modifier) {
    val animationUrl = offer.animationUrl
    when {
        offer.hasAnimation && offer.animationType == "lottie" && animationUrl != null -> LottieOfferVisual(animationUrl, modifier)
        offer.hasAnimation && offer.animationType == "" && animationUrl != null -> {
            // ImageDecoder and AnimatedImageDrawable need API 28. Older devices show a still image
            // here, preferring the poster over the main image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                AnimatedWebpVisual(animationUrl, offer.posterUrl, modifier)
            } else {
                StaticImageVisual(offer.posterUrl ?: offer.imageUrl, modifier)
            }
        }
        offer.hasAnimation && offer.animationType == "video" && animationUrl != null -> VideoOfferVisual(animationUrl, modifier)
        else -> StaticImageVisual(offer.imageUrl ?: offer.posterUrl, modifier)
    }
}

/**
 * Shows the placeholder while the bitmap is loading, when the URL is null, and when the download
 * fails.
 */
@Composable
private fun StaticImageVisual(url: String?, modifier: Modifier = Modifier) {
    val bitmap = rememberRemoteBitmap(url)
    if (bitmap == null) OfferPlaceholder(modifier) else AndroidView(
        factory = { ImageView(it).apply { scaleType = ImageView.ScaleType.CENTER_CROP; setImageBitmap(bitmap) } },
        modifier = modifier,
        update = { it.setImageBitmap(bitmap) },
    )
}

@Composable
private fun OfferPlaceholder(modifier: Modifier = Modifier) {
    Box(modifier.background(Brush.linearGradient(listOf(OFFER_GOLD.soft(0.28f), OFFER_GOLD.soft(0.1f)))), contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.LocalOffer, contentDescription = null, modifier = Modifier.size(40.dp), tint = OFFER_GOLD)
    }
}

/**
 * Loads a Lottie composition from the resolved URL and loops it without end. Any load failure
 * swaps in the placeholder.
 */
@Composable
private fun LottieOfferVisual(url: String, modifier: Modifier = Modifier) {
    val absoluteUrl = remember(url) { absoluteAssetUrl(url) }
    // The failed flag is keyed on the URL, so a new URL gets a fresh try even if an earlier one
    // failed.
    var failed by remember(absoluteUrl) { mutableStateOf(false) }
    // Once the failure listener sets failed, this early return takes the Lottie view out of
    // composition.
    if (failed) {
        OfferPlaceholder(modifier)
        return
    }
    AndroidView(
        factory = { LottieAnimationView(it) },
        modifier = modifier,
        update = { view ->
            // The tag prevents re-loading the same animation on every recomposition.
            if (view.tag != absoluteUrl) {
                // The tag is set before the load starts, so another update for the same URL that
                // runs while the load is in flight does not start a second load.
                view.tag = absoluteUrl
                // Stops the current animation before a different composition replaces it.
                view.cancelAnimation()
                LottieCompositionFactory.fromUrl(view.context, absoluteUrl)
                    .addListener { composition ->
                        view.setComposition(composition)
                        view.repeatCount = LottieDrawable.INFINITE
                        view.playAnimation()
                    }
                    .addFailureListener { failed = true }
            }
        },
    )
}

/**
 * The poster bitmap is shown until the animated drawable has been decoded. The drawable then
 * replaces it and keeps playing in a loop.
 */
@RequiresApi(Build.VERSION_CODES.P)
@Composable
private fun AnimatedWebpVisual(url: String, posterUrl: String?, modifier: Modifier = Modifier) {
    val absoluteUrl = remember(url) { absoluteAssetUrl(url) }
    val poster = rememberRemoteBitmap(posterUrl)
    // Keyed on the URL, so changing the URL clears the old drawable and the poster shows again
    // until the new decode finishes.
    var drawable by remember(absoluteUrl) { mutableStateOf<Drawable?>(null) }

    // Keyed on the URL: a URL change cancels any decode still running for the old one.
    LaunchedEffect(absoluteUrl) {
        // A failed download or decode leaves the poster shown, as a failed poster leaves none.
        drawable = withContext(Dispatchers.IO) { runCatching { decodeAnimatedDrawable(absoluteUrl) }.getOrNull() }
    }
    // When the drawable changes or the composable leaves, the previous animation is stopped.
    // Without this it would keep running in the background.
    DisposableEffect(drawable) {
        onDispose { (drawable as? AnimatedImageDrawable)?.stop() }
    }

    AndroidView(
        factory = { ImageView(it).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
        modifier = modifier.background(OFFER_GOLD.soft(0.1f)),
        update = { view ->
            drawable?.let { animated ->
                if (view.tag !== animated) {
                    view.tag = animated
                    view.setImageDrawable(animated)
                }
                // decodeDrawable can return a plain drawable for an image that does not move. Only
                // an AnimatedImageDrawable gets the loop count and a start call.
                if (animated is AnimatedImageDrawable) {
                    animated.repeatCount = AnimatedImageDrawable.REPEAT_INFINITE
                    if (!animated.isRunning) animated.start()
                }
            } ?: poster?.let {
                // Clearing the tag means a drawable that arrives later always passes the identity
                // check and gets set on the view.
                view.tag = null
                view.setImageBitmap(it)
            }
        },
    )
}

/**
 * One player is made per resolved URL. It is muted, repeats the single item and starts playing as
 * soon as it is prepared.
 */
@Composable
private fun VideoOfferVisual(url: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val absoluteUrl = remember(url) { absoluteAssetUrl(url) }
    val player = remember(absoluteUrl) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(absoluteUrl))
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            prepare()
            playWhenReady = true
        }
    }
    // Releases the player when the URL changes, which creates a new player, and when the
    // composable leaves composition.
    DisposableEffect(player) { onDispose { player.release() } }
    AndroidView(
        factory = {
            PlayerView(it).apply {
                // The update block sets this same player again, so a view that is kept across a
                // URL change picks up the new player.
                this.player = player
                useController = true
                setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                setShutterBackgroundColor(android.graphics.Color.BLACK)
            }
        },
        modifier = modifier.background(Color.Black),
        update = { it.player = player },
    )
}

/**
 * Reads the whole response into memory and decodes it from a ByteBuffer. Network and decode errors
 * are thrown to the caller, where runCatching turns them into null.
 */
@RequiresApi(Build.VERSION_CODES.P)
private fun decodeAnimatedDrawable(url: String): Drawable {
    val bytes = URL(url).openStream().use { it.readBytes() }
    val source = ImageDecoder.createSource(ByteBuffer.wrap(bytes))
    return ImageDecoder.decodeDrawable(source)
}

/**
 * produceState starts at null and restarts when the resolved URL changes. A null URL gives null
 * without any network call, and a failure also gives null. The state holder is created only once,
 * so an earlier bitmap stays visible until the new download finishes.
 */
@Composable
fun rememberRemoteBitmap(url: String?): Bitmap? {
    val absoluteUrl = remember(url) { url?.let(::absoluteAssetUrl) }
    return produceState<Bitmap?>(null, absoluteUrl) {
        value = absoluteUrl?.let { target ->
            withContext(Dispatchers.IO) { runCatching { downloadBitmap(target) }.getOrNull() }
        }
    }.value
}

/**
 * Connect and read timeouts are 8 and 12 seconds, and redirects are followed. The stream is
 * decoded straight into a Bitmap.
 */
private fun downloadBitmap(url: String): Bitmap {
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 8_000
        readTimeout = 12_000
        instanceFollowRedirects = true
        requestMethod = "GET"
    }
    // The finally block disconnects after both a successful decode and a thrown error.
    try {
        return connection.inputStream.use { BitmapFactory.decodeStream(it) }
    } finally {
        connection.disconnect()
    }
}

// Relative asset paths are resolved against the asset host.
fun absoluteAssetUrl(raw: String): String {
    val value = raw.trim()
    // The scheme check is case-sensitive. Any other value is treated as a path: "/img/a.png" and
    // "img/a.png" both end up with exactly one slash between the base and the path.
    if (value.startsWith("http://") || value.startsWith("https://")) return value
    val base = "https://assets.example/".trimEnd('/')
    return "$base/${value.trimStart('/')}"
}

/**
 * A null or blank URL does nothing. runCatching swallows the launch failure when no app can handle
 * the link.
 */
internal fun openOfferUrl(context: Context, url: String?) {
    if (url.isNullOrBlank()) return
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

/**
 * ACTION_DIAL only opens the dialer with the number filled in, so it needs no call permission. A
 * blank number does nothing.
 */
internal fun dialOffer(context: Context, phone: String?) {
    if (phone.isNullOrBlank()) return
    runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("" + phone))) }
}

/**
 * Returns without doing anything if either coordinate is missing. The partner name is URI-encoded
 * so spaces and symbols in the label stay inside the query.
 */
internal fun openOfferDirections(context: Context, offer: PartnerOffer) {
    val latitude = offer.partnerLatitude ?: return
    val longitude = offer.partnerLongitude ?: return
    val label = Uri.encode(offer.partnerName)
    runCatching {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("" + latitude + "," + longitude + "" + latitude + "," + longitude + "(" + label + ")"),
            ),
        )
    }
}

/**
 * Only the first ten characters are read as yyyy-MM-dd, so a full timestamp loses its time part.
 * Input shorter than ten characters gives null, and so does a failed parse, because the
 * ParsePosition overload returns null instead of throwing. Parsing and formatting both use UTC, so
 * the day cannot shift in other zones. The month name follows the device locale.
 */
internal fun formatOfferDate(raw: String): String? {
    if (raw.length < 10) return null
    val parser = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    val date = parser.parse(raw.take(10), ParsePosition(0)) ?: return null
    return SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(date)
}

/** What the offer is and until when: its partner, its end date and its terms. */
@Composable
private fun OfferMetaCard(offer: PartnerOffer) {
    val tokens = LocalMascotTokens.current
    Surface(shape = RoundedCornerShape(14.dp), color = tokens.surface.toComposeColor()) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(offer.partnerName, color = tokens.textPrimary.toComposeColor(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            // A missing end date and an unparseable one both drop this line; neither shows an
            // error.
            offer.endsAt?.let(::formatOfferDate)?.let {
                Text(stringResource(R.string.offer_ends_on, it), color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
            }
            // Blank terms are skipped just like missing ones.
            offer.terms?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = tokens.textSecondary.toComposeColor(), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** The partner's site and phone, when it has them. */
@Composable
private fun AffiliationContact(offer: PartnerOffer) {
    val context = LocalContext.current
    val hasSite = !offer.ctaUrl.isNullOrBlank()
    val hasPhone = !offer.phone.isNullOrBlank()
    // With neither a site nor a phone, no row is emitted, so the column's spacing gains no empty
    // gap.
    if (!hasSite && !hasPhone) return
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (hasSite) {
            // With both actions present, the weights split the row evenly between them. A blank
            // ctaLabel falls back to the default site label.
            SoftAction(offer.ctaLabel?.takeIf { it.isNotBlank() } ?: stringResource(R.string.offer_action_site), { openOfferUrl(context, offer.ctaUrl) }, Modifier.weight(1f))
        }
        if (hasPhone) {
            SoftAction(stringResource(R.string.offer_action_call), { dialOffer(context, offer.phone) }, Modifier.weight(1f))
        }
    }
}
