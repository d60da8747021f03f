package com.alririx.parent.shared.api

import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.okhttp.OkHttp

/**
 * Android actual of the expect declaration: hands back the OkHttp engine factory, not a built
 * client.
 */
public actual fun platformHttpClientEngine(): HttpClientEngineFactory<*> = OkHttp
