/*
 * Registers the app's Koin graph: lazily created singletons for preferences, diagnostics, token
 * storage, the server API, push handling and a theme catalog read from assets, plus a view model
 * whose constructor arguments Koin resolves by type from these bindings.
 */
package com.alririx.parent.di

import com.alririx.parent.data.AppPreferences
import com.alririx.parent.data.ServerDiagnosticsStore
import com.alririx.parent.push.ParentPushManager
import com.alririx.parent.shared.api.KtorParentApi
import com.alririx.parent.shared.api.ParentApi
import com.alririx.parent.shared.session.KeystoreTokenStore
import com.alririx.parent.shared.session.TokenStore
import com.alririx.parent.shared.theme.ThemeCatalog
import com.alririx.parent.shared.theme.ThemeCatalogCodec
import com.alririx.parent.ui.ParentViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    single { AppPreferences(androidContext()) }
    single { ServerDiagnosticsStore(androidContext()) }
    single<TokenStore> { KeystoreTokenStore(androidContext()) }
    // The system property points the app at another server, such as the stand-in on this machine.
    single<ParentApi> { KtorParentApi(System.getProperty("alririx.server.url") ?: "https://parent-server.example/", get()) }
    single { ParentPushManager(androidContext(), get()) }
    // Parsed once, on first request; an empty catalog makes check throw, so that injection fails
    // outright, and use closes the asset stream even when decoding throws.
    single<ThemeCatalog> {
        androidContext().assets.open("child-themes.json").use { input ->
            ThemeCatalogCodec.decode(input.bufferedReader().readText()).also { catalog ->
                check(catalog.themes.isNotEmpty()) { "child-themes.json ne contient aucun thème" }
            }
        }
    }
    // Each of the five get() calls is matched by its parameter type, so every such type needs a
    // binding above.
    viewModel { ParentViewModel(get(), get(), get(), get(), get()) }
}
