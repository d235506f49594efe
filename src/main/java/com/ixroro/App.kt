/*
 * Sets up the process at startup: Dagger builds the app graph in applicationInjector,
 * DaggerApplication injects the fields, and onCreate then wires logging, native library loading,
 * an RxJava fallback error handler, remote config, time zone data and WorkManager with the
 * injected worker factory. appComponent is exposed for code that needs the graph directly.
 */
package com.ixroro

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.WorkManager
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.facebook.soloader.SoLoader
import com.jakewharton.threetenabp.AndroidThreeTen
import com.ixroro.di.component.AppComponent
import com.ixroro.di.component.DaggerAppComponent
import com.ixroro.manager.work.WorkFactory
import com.ixroro.repositories.data.GetRemoteConfigUseCase
import dagger.android.AndroidInjector
import dagger.android.support.DaggerApplication
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject
import timber.log.Timber

class App : DaggerApplication() {

    @Inject
    lateinit var loggingTree: LoggingTree

    @Inject
    lateinit var networkFlipperPlugin: NetworkFlipperPlugin

    @Inject
    lateinit var getRemoteConfigUseCase: GetRemoteConfigUseCase

    @Inject
    lateinit var workFactory: WorkFactory

    @Inject
    lateinit var appMonitor: AppMonitor

    /**
     * Assigned inside applicationInjector, so reading it before injection has run throws.
     */
    lateinit var appComponent: AppComponent
        private set

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreate() {
        // Must run first: DaggerApplication performs injection here, so the lateinit fields below
        // are unset until it returns.
        super.onCreate()

        Timber.plant(loggingTree)

        SoLoader.init(this, false)

        // Global handler for RxJava errors that could not be delivered to a subscriber
        RxJavaPlugins.setErrorHandler { error -> Timber.e(error) }

        getRemoteConfigUseCase.initConfig()

        AndroidThreeTen.init(this)

        val workManagerConfig = Configuration.Builder()
            .setWorkerFactory(workFactory)
            .build()
        // Workers are then built through workFactory.
        WorkManager.initialize(this, workManagerConfig)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        val component = DaggerAppComponent.builder().application(this).build()
        appComponent = component
        return component
    }

}
