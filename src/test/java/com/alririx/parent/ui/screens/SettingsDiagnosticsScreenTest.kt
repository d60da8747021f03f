package com.alririx.parent.ui.screens

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.alririx.parent.AppHarness
import com.alririx.parent.ScreenProbe
import com.alririx.parent.i18n.LocaleController
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings: the server diagnostics (in a JVM of their own). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class SettingsDiagnosticsScreenTest {

    @get:Rule
    val app = AppHarness()

    private val screen by lazy { ScreenProbe(app) }

    /** The account, signed in elsewhere too: that other client stands for the parent's other phone. */
    private fun account(vararg children: String): KtorParentApi = runBlocking {
        KtorParentApi(app.server.baseUrl, MemoryTokenStore()).apply {
            register("p@example.org", "secret-123", "Parent")
            children.forEach { createChild(CreateChildRequest(it, 2015, "confetti")) }
        }
    }

    /** Signed in, once the family's [children] are loaded. */
    private fun signedIn(children: Int = 0): ParentViewModel = app.viewModel().also { model ->
        app.awaitUntil { !model.auth.value.restoring }
        model.login("p@example.org", "secret-123")
        app.awaitUntil { model.auth.value.user != null && model.children.value.size == children && !model.childrenLoading.value }
    }

    private fun show(model: ParentViewModel, content: @Composable () -> Unit) =
        screen.show { MascotTheme(model.activeTokens.collectAsState().value) { content() } }

    private fun settings(model: ParentViewModel) = show(model) { SettingsScreen(model, {}, {}, {}, {}) }

    @Test
    fun serverDiagnosticsShowTheOutcomeOfATest() {
        account()
        val model = signedIn()
        settings(model)
        // The check the start runs may still be under way.
        screen.awaitText("Tester la connexion")
        screen.click("Tester la connexion")
        screen.awaitText("Le service répond normalement.")

        app.server.revokeSessions()
        screen.awaitText("Tester la connexion")
        screen.click("Tester la connexion")
        screen.awaitText("Session expirée")
        assertTrue(screen.shows("Code : 401"))
    }
}
