/*
 * Checks the live view and recordings screens under Robolectric. Each test takes a signed-in model
 * and an API client from app.familyWithPhones, shows DirectScreen or RecordingsScreen themed from
 * activeTokens, and drives it by label. Live sessions are checked through the last peer connection
 * in PeerConnectionFactory.made and through files under the activity's cache directory. Saved
 * recordings are read back through the API client.
 */
package com.alririx.parent.ui.screens

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.RemoteSessionCreateRequest
import com.alririx.parent.shared.model.RemoteRecording
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import org.webrtc.PeerConnectionFactory
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-w420dp-h2400dp")
class DirectScreensTest {

    @get:Rule
    val app = AppHarness()

    /**
     * Shows DirectScreen for one child in the given mode; these tests use "camera", "mic" and
     * "mirror".
     */
    private fun ScreenProbe.direct(model: ParentViewModel, childId: String, mode: String, onOpenRecordings: () -> Unit = {}) = show {
        MascotTheme(model.activeTokens.collectAsState().value) {
            DirectScreen(model, childId, mode, onBack = {}, onOpenRecordings = onOpenRecordings)
        }
    }

    @Test
    fun aCameraViewIsStartedControlledAndEnded() {
        val (model, api) = app.familyWithPhones("Lina")
        val child = model.children.value.single()
        val screen = ScreenProbe(app)
        screen.direct(model, child.id, "camera")
        screen.awaitText("Prêt à démarrer")
        screen.click("Lancer le direct")
        screen.awaitText("En direct")
        // Kept to check its remote video now and, after stopping, that it is closed.
        val peer = PeerConnectionFactory.made.last()
        assertTrue(peer.remoteStream!!.videoTracks.isNotEmpty())

        screen.click("Écouter le micro")
        screen.awaitText("Couper le micro")
        screen.click("Changer de caméra")
        // Switching camera has no state to wait for, so the only check is that no send-failure
        // message appeared.
        assertFalse(screen.shows("La commande n'a pas pu être envoyée"))

        screen.click("Arrêter le direct")
        screen.awaitText("Direct terminé")
        assertTrue(screen.shows("Lancer le direct"))
        assertTrue(peer.closed)
    }

    @Test
    fun aMicrophoneViewIsRecordedAndTheRecordingSaved() {
        val (model, api) = app.familyWithPhones("Lina")
        val child = model.children.value.single()
        var recordingsOpened = 0
        val screen = ScreenProbe(app)
        // Counts calls so the recordings button can be checked to call onOpenRecordings exactly
        // once.
        screen.direct(model, child.id, "mic") { recordingsOpened++ }
        screen.click("Lancer le direct")
        screen.awaitText("En direct")
        screen.click("Enregistrer")
        screen.awaitText("Arrêter l'enregistrement")
        screen.click("Arrêter l'enregistrement")
        screen.awaitText("Enregistrement sauvegardé.")
        // single() fails unless the server holds exactly one recording for this device; a mic
        // session is saved as audio.
        val saved = runBlocking { api.recordings(child.id, child.device.id) }.single()
        assertEquals("mic", saved.sessionType)
        assertEquals("audio", saved.kind)

        screen.click("Enregistrements")
        assertEquals(1, recordingsOpened)
    }

    @Test
    fun aCameraViewIsRecordedFromThePhonesFrames() {
        val (model, api) = app.familyWithPhones("Lina")
        val child = model.children.value.single()
        val screen = ScreenProbe(app)
        screen.direct(model, child.id, "camera")
        screen.click("Lancer le direct")
        screen.awaitText("En direct")
        screen.click("Enregistrer")
        // The phone streams its camera on its own; the file fills once its first frame is encoded.
        val files = File(screen.activity.cacheDir, "recordings")
        // listFiles() returns null while the folder does not exist, hence orEmpty(); any non-empty
        // file ends the wait.
        app.awaitUntil { files.listFiles().orEmpty().any { it.length() > 0 } }
        screen.click("Arrêter l'enregistrement")
        screen.awaitText("Enregistrement sauvegardé.")
        val saved = runBlocking { api.recordings(child.id, child.device.id) }.single()
        assertEquals("camera", saved.sessionType)
        assertEquals("video", saved.kind)
    }

    @Test
    fun recordingsAreListedFilteredDownloadedAndPlayed() {
        val (model, api) = app.familyWithPhones("Lina")
        val child = model.children.value.single()
        // 2048 bytes running 0..127 then -128..-1 and repeating, so a lost or reordered byte fails
        // the array comparison.
        val bytes = ByteArray(2048) { it.toByte() }
        val uploaded = runBlocking {
            val session = api.createRemoteSession(child.id, child.device.id, RemoteSessionCreateRequest(type = "mirror", offerSdp = "v=0"))
            // Attached to a mirror session, so the row carries the screen label counted below.
            api.uploadRecording(session.session.id, bytes, kind = "video", mimeType = "video/mp4", durationMs = 65_000)
        }
        val screen = ScreenProbe(app)
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { RecordingsScreen(model, child.id, onBack = {}) } }
        // Waits for either a list or a load error, so a failed load is reported with its state
        // below rather than as a bare timeout.
        app.awaitUntil { model.recordings.value.recordings.isNotEmpty() || model.recordings.value.loadError }
        // 65_000 ms reads 1:05 and 2048 bytes reads 2 Ko; an IllegalStateException from the wait
        // is rethrown as an AssertionError carrying the recordings state.
        try { screen.awaitText("1:05 · 2 Ko") } catch (e: IllegalStateException) { throw AssertionError("${model.recordings.value}", e) }
        // Counts exact text matches only.
        assertEquals(2, screen.texts().count { it == "Écran" })

        // The camera filter hides the mirror recording; the all filter brings it back.
        screen.click("Caméra")
        screen.awaitText("Aucun enregistrement")
        screen.click("Tous")
        screen.awaitText("1:05 · 2 Ko")

        screen.click("Lire")
        screen.awaitText("Fermer")
        val playback = model.recordings.value.playback!!
        assertEquals(uploaded.id, playback.recording.id)
        // The downloaded file must hold exactly the uploaded bytes.
        assertArrayEquals(bytes, File(playback.filePath).readBytes())
        screen.click("Fermer")
        app.awaitUntil { !screen.shows("Fermer") }

        // A recording the server no longer has cannot be downloaded.
        model.playRecording(uploaded.copy(id = "gone"), File(screen.activity.cacheDir, "recordings"))
        screen.awaitText("Le téléchargement de l'enregistrement a échoué.")
    }

    @Test
    fun aChildWithoutAPhoneHasNoLiveViewNorRecordings() {
        val (model, api) = app.familyWithPhones("Lina")
        runBlocking { api.createChild(CreateChildRequest("Sara", 2016, "confetti")) }
        model.refreshFamily()
        app.awaitUntil { model.children.value.size == 2 }
        val sara = model.children.value.first { it.name == "Sara" }
        val screen = ScreenProbe(app)
        // Compose state read inside the shown content, so setting it swaps DirectScreen for
        // RecordingsScreen in the same composition.
        var recordings by mutableStateOf(false)
        screen.show {
            MascotTheme(model.activeTokens.collectAsState().value) {
                if (recordings) RecordingsScreen(model, sara.id, onBack = {})
                else DirectScreen(model, sara.id, "mirror", onBack = {}, onOpenRecordings = {})
            }
        }
        screen.awaitText("Associez le téléphone de votre enfant pour lancer un direct.")
        // No screen request is offered without a phone.
        assertFalse(screen.shows("Demander l'écran"))
        recordings = true
        screen.awaitText("Associez le téléphone de votre enfant pour voir ses enregistrements.")
    }
}
