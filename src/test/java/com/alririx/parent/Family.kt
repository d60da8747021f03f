package com.alririx.parent

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.alririx.parent.data.AppPreferences
import com.alririx.parent.shared.api.CreateChildRequest
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.session.MemoryTokenStore
import com.alririx.parent.ui.ParentViewModel
import com.alririx.parent.ui.theme.MascotTheme
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The account with these [children], made by another client of it: the parent's other phone. */
fun AppHarness.account(vararg children: String): Pair<KtorParentApi, List<String>> = runBlocking {
    val other = KtorParentApi(server.baseUrl, MemoryTokenStore())
    other.register("p@example.org", "secret-123", "Parent")
    other to children.map { other.createChild(CreateChildRequest(it, 2015, "confetti")).id }
}

/** Signed in on a new view model, once the family's [children] are loaded. */
fun AppHarness.signedIn(children: Int = 0): ParentViewModel = viewModel().also { model ->
    awaitUntil { !model.auth.value.restoring }
    model.login("p@example.org", "secret-123")
    awaitUntil { model.auth.value.user != null && model.children.value.size == children && !model.childrenLoading.value }
}

/** Shows [content] in the theme of the model's active child. */
fun ScreenProbe.show(model: ParentViewModel, content: @Composable () -> Unit): ScreenProbe =
    apply { show { MascotTheme(model.activeTokens.collectAsState().value) { content() } } }

/** The account with Lina (her phone paired) and Adam. */
fun AppHarness.pairedFamily(): KtorParentApi =
    account("Lina", "Adam").let { (other, ids) -> other.also { runBlocking { it.pairingCode(ids[0]) } } }

/** This phone already signed in and past onboarding, before MainActivity starts. */
fun AppHarness.signedInOnThisPhone() = runBlocking {
    GlobalContext.get().get<ParentApi>().login("p@example.org", "secret-123")
    AppPreferences(RuntimeEnvironment.getApplication()).completeOnboardingForExistingAccount()
}

/** MainActivity started by [intent], as the launcher or a link starts it. */
fun AppHarness.launch(intent: Intent? = null): ScreenProbe =
    ScreenProbe(this).apply { attach(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()) }
