/*
 * Builds the Intents and Fragment instances that move the user between screens, so callers get
 * every destination from one injected object. Most methods either delegate to a destination's own
 * getIntent factory or build an explicit Intent and attach extras. No method starts anything
 * itself: the caller must pass the returned Intent to startActivity, or the Fragment to a fragment
 * transaction. The My Account, Notification and Schedule destinations all target HomeActivity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT and a NavItem index in TAB_EXTRA, so they share one home screen
 * rather than opening separate activities.
 */
package com.ixroro.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixroro.R
import com.ixroro.models.config.AppType
import com.ixroro.models.event.EventSearchItem
import com.ixroro.models.map.MapType
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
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
import com.ixroro.ui.navigation.NavItem
import com.ixroro.ui.notification.NotificationFragment
import com.ixroro.ui.registration.RegistrationFormActivity
import com.ixroro.ui.schedule.ScheduleFragment
import com.ixroro.ui.schedule.ScheduleTab
import com.ixroro.ui.session.SessionDetailsActivity
import com.ixroro.ui.user.detail.UserDetailActivity
import com.ixroro.ui.user.list.UserListActivity
import com.ixroro.ui.user.profile.ProfileEditActivity
import javax.inject.Inject

class AppNavigator @Inject constructor() {
    //******************************************************************************
    // Intents
    //******************************************************************************
    fun toAuthenticationIntent(context: Context, allowChangeEvent: Boolean = true): Intent =
        AuthenticationActivity.getIntent(context, allowChangeEvent)

    fun toCustomPageIntent(
        context: Context,
        title: String,
        html: String,
        bannerUrl: String
    ): Intent = CustomPageActivity.getIntent(
        context,
        title,
        html,
        bannerUrl
    )

    fun toDirectoryFragment(): DirectoryFragment = DirectoryFragment()

    /**
     * Opens the passwall or the login screen for the event, depending on its privacy settings.
     */
    fun toEventAuthWithSearchEventIntent(context: Context, eventItem: EventSearchItem): Intent {
        // The event's privacy setting picks the screen: requiresPasswall true gives
        // EventAuthPasswallActivity, false gives EventAuthActivity, and both receive the same
        // EventSearchItem.
        val intent = if (eventItem.eventPrivacy.requiresPasswall) {
            EventAuthPasswallActivity.getIntent(context, eventItem)
        } else {
            EventAuthActivity.getIntent(context, eventItem)
        }

        // Assigning flags replaces any flags the getIntent factory may have set instead of adding
        // to them. CLEAR_TOP makes an existing instance of the target in the task come forward
        // with the activities above it removed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        return intent
    }

    /**
     * Get [EventSearchActivity] for NOT Global
     * IF Global, get [EventDiscoveryActivity]
     */
    fun toEventDiscoveryOrEventSearchIntent(
        context: Context,
        appType: AppType,
        fromEventDeletion: Boolean = false
    ): Intent {
        // Only AppType.GLOBAL leads to discovery; every other AppType gets the search screen, and
        // on that path fromEventDeletion is ignored.
        return if (appType == AppType.GLOBAL) {
            toEventDiscoveryIntent(context, fromEventDeletion)
        } else {
            toEventSearchIntent(context)
        }
    }

    /**
     * @param fromEventDeletion When true, the activity starts in a new task and the current task is cleared.
     */
    fun toEventDiscoveryIntent(context: Context, fromEventDeletion: Boolean = false): Intent {
        val intent = EventDiscoveryActivity.getIntent(context, fromEventDeletion)
        // The flags are set only when fromEventDeletion is true. NEW_TASK together with CLEAR_TASK
        // empties the current task first, so Back cannot return to the screens that were open
        // before; when it is false the factory's intent is returned unchanged.
        if (fromEventDeletion) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        return intent
    }

    fun toEventSearchIntent(context: Context): Intent =
        EventSearchActivity.getIntent(context)

    fun toFilterIntent(context: Context): Intent =
        Intent(context, FilterActivity::class.java)

    fun toForgotPasswordIntent(context: Context, baseUrl: String, email: String): Intent =
        Intent(context, ResetPasswordActivity::class.java).let {
            it.putExtra(ResetPasswordActivity.BASE_URL_KEY, baseUrl)
            it.putExtra(ResetPasswordActivity.EMAIL_KEY, email)
            it
        }

    fun toGoogleMapIntent(context: Context, mapType: MapType): Intent =
        GoogleMapActivity.getIntent(context, mapType)

    fun toHomeIntent(context: Context): Intent =
        Intent(context, HomeActivity::class.java)

    fun toInfoFragment(): InfoFragment =
        InfoFragment()

    fun toMapIntent(
        context: Context,
        title: String,
        address: String,
        latitude: Double,
        longitude: Double
    ): Intent =
        MapActivity.getIntent(context, title, address, latitude, longitude)

    fun toMyAccountIntent(context: Context): Intent =
        Intent(context, HomeActivity::class.java)
            .apply {
                // REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a
                // new one, and TAB_EXTRA carries the index of the My Account NavItem.
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                putExtra(HomeActivity.TAB_EXTRA, NavItem.MyAccount.index)
            }

    fun toMyAccountFragment(): MyAccountFragment =
        MyAccountFragment()

    fun toNotificationResultIntent(context: Context, requestCode: Int): Intent =
        ResultActivity.getIntent(context, requestCode)

    fun toNotificationIntent(context: Context): Intent =
        Intent(context, HomeActivity::class.java)
            .apply {
                // Same HomeActivity pattern as toMyAccountIntent, differing only in the NavItem
                // index, here Notification.
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                putExtra(HomeActivity.TAB_EXTRA, NavItem.Notification.index)
            }

    fun toNotificationFragment(): NotificationFragment =
        NotificationFragment()

    fun toProfileEditIntent(context: Context): Intent =
        Intent(context, ProfileEditActivity::class.java)

    fun toRegistrationFormIntent(context: Context, forceSkip: Boolean): Intent =
        RegistrationFormActivity.getIntent(context, forceSkip)

    fun toScheduleIntent(context: Context, tabToShow: ScheduleTab = ScheduleTab.SCHEDULE): Intent =
        Intent(context, HomeActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                putExtra(HomeActivity.TAB_EXTRA, NavItem.Schedule.index)
                // Two extras travel together: TAB_EXTRA selects the Schedule item of the home
                // navigation, and PAGE_EXTRA carries the sub-tab number, which is
                // ScheduleTab.SCHEDULE unless the caller passes another tab.
                putExtra(ScheduleFragment.PAGE_EXTRA, tabToShow.tabNumber)
            }

    fun toScheduleFragment(
        existingFragment: ScheduleFragment? = null,
        tabToShow: ScheduleTab = ScheduleTab.SCHEDULE
    ): Fragment =
        (existingFragment ?: ScheduleFragment())
            .apply {
                // A passed-in fragment is reused rather than replaced. A fresh Bundle is assigned,
                // so any arguments it held before are dropped and only PAGE_EXTRA remains.
                val bundle = Bundle()
                bundle.putInt(ScheduleFragment.PAGE_EXTRA, tabToShow.tabNumber)
                arguments = bundle
            }

    fun toSessionDetailsIntent(context: Context, sessionId: String): Intent =
        SessionDetailsActivity.getIntent(context, sessionId)

    fun toUserDetailsIntent(context: Context, user: Person): Intent =
        UserDetailActivity.getIntent(context, user.id)

    fun toUserListIntent(
        context: Context,
        userType: UserType,
        sessionId: String = ""
    ): Intent =
        UserListActivity.getIntent(context, userType, sessionId)

    fun toVenueMapIntent(context: Context, url: String): Intent =
        VenueMapActivity.getIntent(context, url)

    fun toContactOrganizersIntent(context: Context, url: String): Intent =
        Intent(context, WebViewActivity::class.java).apply {
            putExtra(WebViewActivity.EXTRA_URL, url)
            // The URL comes from the caller, while the title is a fixed English literal rather
            // than a string resource.
            putExtra(WebViewActivity.EXTRA_TITLE, "Contact the organizer")
        }

    fun toSupportIntent(context: Context): Intent =
        Intent(context, WebViewActivity::class.java).apply {
            // Unlike the URL, which is read from string resources through the given Context, the
            // title is a hard-coded literal; the terms and privacy intents below follow the same
            // pattern with their own resource.
            putExtra(WebViewActivity.EXTRA_URL, context.getString(R.string.url_support))
            putExtra(WebViewActivity.EXTRA_TITLE, "Support")
        }

    fun toTermsOfServiceIntent(context: Context): Intent =
        Intent(context, WebViewActivity::class.java).apply {
            putExtra(WebViewActivity.EXTRA_URL, context.getString(R.string.url_terms))
            putExtra(WebViewActivity.EXTRA_TITLE, "Terms of Service")
        }

    fun toPrivacyPolicyIntent(context: Context): Intent =
        Intent(context, WebViewActivity::class.java).apply {
            putExtra(WebViewActivity.EXTRA_URL, context.getString(R.string.url_privacy))
            putExtra(WebViewActivity.EXTRA_TITLE, "Privacy Policy")
        }

    fun toWebViewIntent(context: Context, url: String, title: String): Intent =
        Intent(context, WebViewActivity::class.java).apply {
            // The generic form of the WebViewActivity intents above, with both the URL and the
            // title supplied by the caller.
            putExtra(WebViewActivity.EXTRA_URL, url)
            putExtra(WebViewActivity.EXTRA_TITLE, title)
        }
    /**
     * The result is an implicit ACTION_VIEW intent, so the system chooses which installed app
     * handles the URI; Uri.parse does not validate the string, and a malformed URL only fails when
     * the intent is started.
     */
    fun toUrlIntent(url: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
}
