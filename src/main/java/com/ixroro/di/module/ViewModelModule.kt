/*
 * Each @Binds @IntoMap method adds an entry to the Map<Class<out ViewModel>, Provider<ViewModel>>
 * that ViewModelFactory receives. The entry is keyed by the class named in @ViewModelKey and built
 * through that class's injectable constructor. @Binds creates nothing itself; it only routes the
 * map entry to the concrete class's own binding.
 */
package com.ixroro.di.module

import androidx.lifecycle.ViewModel
import com.ixroro.ui.account.MyAccountViewModel
import com.ixroro.ui.auth.AuthenticationViewModel
import com.ixroro.ui.auth.ResetPasswordViewModel
import com.ixroro.ui.directory.DirectoryViewModel
import com.ixroro.ui.event.auth.EventAuthPasswallViewModel
import com.ixroro.ui.event.discovery.EventDiscoveryViewModel
import com.ixroro.ui.event.login.EventAuthViewModel
import com.ixroro.ui.event.search.EventSearchViewModel
import com.ixroro.ui.filter.FilterViewModel
import com.ixroro.ui.info.InfoActivityViewModel
import com.ixroro.ui.map.GoogleMapViewModel
import com.ixroro.ui.notification.NotificationViewModel
import com.ixroro.ui.registration.RegistrationFormViewModel
import com.ixroro.ui.schedule.ScheduleViewModel
import com.ixroro.ui.session.SessionDetailsViewModel
import com.ixroro.ui.splash.SplashViewModel
import com.ixroro.ui.user.detail.UserDetailViewModel
import com.ixroro.ui.user.list.UserListViewModel
import com.ixroro.ui.user.profile.ProfileEditViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The view models that ViewModelFactory creates, keyed by class.
 */
@Module
abstract class ViewModelModule {

    /**
     * The key must name the same class as the parameter, because ViewModelFactory returns whatever
     * sits under the requested key. Two methods with the same key fail the build.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AuthenticationViewModel::class)
    abstract fun bindAuthenticationViewModel(viewModel: AuthenticationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DirectoryViewModel::class)
    abstract fun bindDirectoryViewModel(viewModel: DirectoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EventAuthPasswallViewModel::class)
    abstract fun bindEventAuthPasswallViewModel(viewModel: EventAuthPasswallViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EventAuthViewModel::class)
    abstract fun bindEventAuthViewModel(viewModel: EventAuthViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EventDiscoveryViewModel::class)
    abstract fun bindEventDiscoveryViewModel(viewModel: EventDiscoveryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(EventSearchViewModel::class)
    abstract fun bindEventSearchViewModel(viewModel: EventSearchViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FilterViewModel::class)
    abstract fun bindFilterViewModel(viewModel: FilterViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(GoogleMapViewModel::class)
    abstract fun bindGoogleMapViewModel(viewModel: GoogleMapViewModel): ViewModel

    /**
     * The bindings are unscoped, so every create call builds a new instance; ViewModelProvider
     * then keeps one per owner.
     */
    @Binds
    @IntoMap
    @ViewModelKey(InfoActivityViewModel::class)
    abstract fun bindInfoActivityViewModel(viewModel: InfoActivityViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MyAccountViewModel::class)
    abstract fun bindMyAccountViewModel(viewModel: MyAccountViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(NotificationViewModel::class)
    abstract fun bindNotificationViewModel(viewModel: NotificationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileEditViewModel::class)
    abstract fun bindProfileEditViewModel(viewModel: ProfileEditViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RegistrationFormViewModel::class)
    abstract fun bindRegistrationFormViewModel(viewModel: RegistrationFormViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ResetPasswordViewModel::class)
    abstract fun bindResetPasswordViewModel(viewModel: ResetPasswordViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleViewModel::class)
    abstract fun bindScheduleViewModel(viewModel: ScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SessionDetailsViewModel::class)
    abstract fun bindSessionDetailsViewModel(viewModel: SessionDetailsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel::class)
    abstract fun bindSplashViewModel(viewModel: SplashViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(UserDetailViewModel::class)
    abstract fun bindUserDetailViewModel(viewModel: UserDetailViewModel): ViewModel

    /**
     * A screen that asks the factory for a view model not listed in this module fails at runtime.
     * Adding one takes a method of this form plus an injectable constructor on the class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(UserListViewModel::class)
    abstract fun bindUserListViewModel(viewModel: UserListViewModel): ViewModel
}
