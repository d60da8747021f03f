package com.alririx.parent.shared.api

import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.okhttp.OkHttp

/**
 * The Android engine: hands back the OkHttp engine factory, not a built client.
 */
public fun platformHttpClientEngine(): HttpClientEngineFactory<*> = OkHttp
