/*
 * Most providers here are unscoped, so each injection point gets a new instance. Only PrefManager,
 * the notification manager and the Flipper plugin are @Singleton, and AppComponent holds them.
 */
package com.ixroro.di.module

import android.app.Application
import android.content.Context
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixroro.AppHelper
import com.ixroro.AppReviewer
import com.ixroro.RemoteConfig
import com.ixroro.analytics.AnalyticsManager
import com.ixroro.analytics.PerformanceTracker
import com.ixroro.manager.NotificationManager
import com.ixroro.manager.work.WorkScheduler
import com.ixroro.persistence.PrefManager
import com.ixroro.repositories.BaseAnalyticsRecorder
import com.ixroro.repositories.BaseNotificationManager
import com.ixroro.repositories.BaseWorkScheduler
import com.ixroro.utils.BaseAppHelper
import com.ixroro.utils.BaseAppReviewer
import com.ixroro.utils.BasePerformanceTracker
import com.ixroro.utils.BaseRemoteConfig
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The application context, the stored settings, Firebase, and the implementations behind the Base*
 * interfaces.
 */
@Module
class AppModule {

    /**
     * Every Context in the graph is the Application, never an activity, so a singleton that keeps
     * it holds no screen.
     */
    @Provides
    fun provideContext(application: Application): Context = application

    @Provides
    @Singleton
    fun providePrefManager(context: Context): PrefManager = PrefManager(context)

    @Provides
    fun provideBaseAppHelper(): BaseAppHelper = AppHelper()

    @Provides
    fun provideAppReviewer(): AppReviewer = AppReviewer()

    /**
     * provideAppReviewer is unscoped, so injecting AppReviewer and BaseAppReviewer in one place
     * yields two separate objects.
     */
    @Provides
    fun provideBaseAppReviewer(appReviewer: AppReviewer): BaseAppReviewer = appReviewer

    @Provides
    fun provideBaseRemoteConfig(): BaseRemoteConfig = RemoteConfig()

    @Provides
    fun provideBasePerformanceTracker(): BasePerformanceTracker = PerformanceTracker()

    /**
     * Returns the injected AnalyticsManager itself, so BaseAnalyticsRecorder carries whatever
     * scope that binding has.
     */
    @Provides
    fun provideBaseAnalyticsRecorder(analyticsManager: AnalyticsManager): BaseAnalyticsRecorder = analyticsManager

    /** Its construction creates the notification channel, so there is one. */
    @Provides
    @Singleton
    fun provideBaseNotificationManager(context: Context): BaseNotificationManager = NotificationManager(context)

    /** WorkScheduler takes WorkManager on construction, so it must not be needed before App initialises WorkManager. */
    @Provides
    fun provideBaseWorkScheduler(context: Context): BaseWorkScheduler = WorkScheduler(context)

    /**
     * getInstance returns Firebase's own per-process instance, so this stays one object even
     * without a scope.
     */
    @Provides
    fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    @Provides
    fun provideFirebaseCrashlytics(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    /** The same plugin that App holds and that the OkHttp client reports to. */
    @Provides
    @Singleton
    fun provideNetworkFlipperPlugin(): NetworkFlipperPlugin = NetworkFlipperPlugin()
}
