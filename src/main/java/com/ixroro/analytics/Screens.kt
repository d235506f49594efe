/*
 * Each constant's string, not its Kotlin name, is what gets reported. Renaming a constant changes
 * nothing that is sent, while editing a string reports that screen under a new name. All strings
 * here are distinct, lowercase and snake_case.
 */
package com.ixroro.analytics

/**
 * The screens reported to analytics; [screenName] is the name sent.
 */
enum class Screens(val screenName: String) {
    Auth("auth"),
    ConversionAd("conversion_ad"),
    CustomPage("custom_page"),
    Directory("directory"),
    Discovery("discovery"),
    EventAuth("event_auth"),
    EventSearch("event_search"),
    Filter("filter"),
    GoogleMap("google_map"),
    Home("home"),
    Info("info"),
    Map("map"),
    MyAccount("my_account"),
    NotificationResults("notification_results"),
    Notifications("notifications"),
    Profile("profile"),
    RegistrationForm("registration_form"),
    ResetPassword("reset_password"),
    Schedule("schedule"),
    SessionDetails("session_details"),
    Splash("splash"),
    UserDetails("user_details"),
    UserList("user_list"),
    VenueMap("venue_map"),
    WebView("web_view")
}
