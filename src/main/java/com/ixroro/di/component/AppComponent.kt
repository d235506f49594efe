/*
 * The Dagger root component for App, built from the listed modules and marked @Singleton so that
 * the modules' @Singleton bindings are created once and held for as long as the component lives.
 */
package com.ixroro.di.component

import android.app.Application
import com.ixroro.App
import com.ixroro.di.module.ActivityBuilderModule
import com.ixroro.di.module.AppModule
import com.ixroro.di.module.NetworkModule
import com.ixroro.di.module.PersistenceModule
import com.ixroro.di.module.ViewModelModule
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

/**
 * The application graph. App hands it out as its injector; each activity and fragment gets a
 * subcomponent through ActivityBuilderModule.
 */
@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class,
        AppModule::class,
        NetworkModule::class,
        PersistenceModule::class,
        ViewModelModule::class,
        ActivityBuilderModule::class
    ]
)
interface AppComponent : AndroidInjector<App> {

    @Component.Builder
    interface Builder {
        /**
         * Puts the given Application into the graph, where AppModule exposes it as the Context.
         */
        @BindsInstance
        fun application(application: Application): Builder

        /**
         * application must be called first, because the graph has no other source for the
         * Application.
         */
        fun build(): AppComponent
    }
}
