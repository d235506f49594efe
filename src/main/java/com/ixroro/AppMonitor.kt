package com.ixroro

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Created while App is injected; nothing reads it. It must not depend on BaseWorkScheduler, which
 * needs WorkManager before App.onCreate initialises it.
 */
@Singleton
class AppMonitor @Inject constructor()
