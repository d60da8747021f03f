/*
 * Sets up process-wide services once at startup. Locale handling, notification channels and the
 * map library are initialised first, and Koin is started with appModule afterwards.
 */
package com.alririx.parent

import android.app.Application
import com.alririx.parent.di.appModule
import com.alririx.parent.i18n.LocaleController
import com.alririx.parent.push.NotificationChannels
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.maplibre.android.MapLibre

class ParentApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    LocaleController.initialize(this)
    NotificationChannels.createAll(this)
    MapLibre.getInstance(this)
    startKoin {
      androidLogger(Level.ERROR)
      androidContext(this@ParentApplication)
      modules(appModule)
    }
  }
}
