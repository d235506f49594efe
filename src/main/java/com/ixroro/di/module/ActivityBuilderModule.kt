/*
 * Each @ContributesAndroidInjector method makes Dagger generate a subcomponent for its return
 * type, and puts that subcomponent's factory into the map that AndroidSupportInjectionModule
 * declares. None of the contributions lists modules or a scope, so an injected screen sees only
 * the bindings of AppComponent's modules: its singletons, the network and database objects, and
 * the view model factory. The method names are only labels; Dagger keys each entry by the returned
 * class.
 */
package com.ixroro.di.module

import com.ixroro.ui.account.MyAccountFragment
import com.ixroro.ui.account.WebViewActivity
import com.ixroro.ui.auth.AuthenticationActivity
import com.ixroro.ui.auth.ResetPasswordActivity
import com.ixroro.ui.directory.DirectoryFragment
import com.ixroro.ui.event.auth.EventAuthPasswallActivity
import com.ixroro.ui.event.discovery.EventDiscoveryActivity
import com.ixroro.ui.event.login.EventAuthActivity
import com.ixroro.ui.event.search.EventSearchActivity
import com.ixroro.ui.filter.FilterActivity
import com.ixroro.ui.home.HomeActivity
import com.ixroro.ui.info.CustomPageActivity
import com.ixroro.ui.info.InfoFragment
import com.ixroro.ui.info.ResultActivity
import com.ixroro.ui.map.GoogleMapActivity
import com.ixroro.ui.map.MapActivity
import com.ixroro.ui.map.VenueMapActivity
import com.ixroro.ui.notification.NotificationFragment
import com.ixroro.ui.registration.RegistrationFormActivity
import com.ixroro.ui.schedule.ScheduleFragment
import com.ixroro.ui.session.SessionDetailsActivity
import com.ixroro.ui.splash.SplashActivity
import com.ixroro.ui.user.detail.UserDetailActivity
import com.ixroro.ui.user.list.UserListActivity
import com.ixroro.ui.user.profile.ProfileEditActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * An injector for every activity and fragment; the fragments are bound here too, and their host
 * activity's injector inherits them.
 */
@Module
abstract class ActivityBuilderModule {

    /**
     * A screen that has no entry here fails with an exception as soon as it asks to be injected,
     * because no factory is bound for its class.
     */
    @ContributesAndroidInjector
    abstract fun contributeSplashActivity(): SplashActivity

    @ContributesAndroidInjector
    abstract fun contributeHomeActivity(): HomeActivity

    @ContributesAndroidInjector
    abstract fun contributeAuthenticationActivity(): AuthenticationActivity

    @ContributesAndroidInjector
    abstract fun contributeResetPasswordActivity(): ResetPasswordActivity

    @ContributesAndroidInjector
    abstract fun contributeEventAuthPasswallActivity(): EventAuthPasswallActivity

    @ContributesAndroidInjector
    abstract fun contributeEventDiscoveryActivity(): EventDiscoveryActivity

    @ContributesAndroidInjector
    abstract fun contributeEventSearchActivity(): EventSearchActivity

    @ContributesAndroidInjector
    abstract fun contributeEventAuthActivity(): EventAuthActivity

    @ContributesAndroidInjector
    abstract fun contributeRegistrationFormActivity(): RegistrationFormActivity

    @ContributesAndroidInjector
    abstract fun contributeFilterActivity(): FilterActivity

    @ContributesAndroidInjector
    abstract fun contributeSessionDetailsActivity(): SessionDetailsActivity

    /**
     * GoogleMapActivity, MapActivity and VenueMapActivity each need their own entry; one injector
     * never covers several activity classes.
     */
    @ContributesAndroidInjector
    abstract fun contributeGoogleMapActivity(): GoogleMapActivity

    @ContributesAndroidInjector
    abstract fun contributeMapActivity(): MapActivity

    @ContributesAndroidInjector
    abstract fun contributeVenueMapActivity(): VenueMapActivity

    @ContributesAndroidInjector
    abstract fun contributeCustomPageActivity(): CustomPageActivity

    @ContributesAndroidInjector
    abstract fun contributeResultActivity(): ResultActivity

    @ContributesAndroidInjector
    abstract fun contributeWebViewActivity(): WebViewActivity

    @ContributesAndroidInjector
    abstract fun contributeUserDetailActivity(): UserDetailActivity

    @ContributesAndroidInjector
    abstract fun contributeUserListActivity(): UserListActivity

    @ContributesAndroidInjector
    abstract fun contributeProfileEditActivity(): ProfileEditActivity

    /**
     * Fragments are looked up by their exact runtime class, just as activities are, so a subclass
     * of a listed fragment needs its own entry.
     */
    @ContributesAndroidInjector
    abstract fun contributeScheduleFragment(): ScheduleFragment

    @ContributesAndroidInjector
    abstract fun contributeDirectoryFragment(): DirectoryFragment

    @ContributesAndroidInjector
    abstract fun contributeInfoFragment(): InfoFragment

    @ContributesAndroidInjector
    abstract fun contributeNotificationFragment(): NotificationFragment

    /**
     * Adding a screen takes one more method of this form; removing one while the screen still
     * calls for injection fails at runtime, not at build time.
     */
    @ContributesAndroidInjector
    abstract fun contributeMyAccountFragment(): MyAccountFragment
}
