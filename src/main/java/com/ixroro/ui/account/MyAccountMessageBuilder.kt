/*
 * Turns the outcome of a profile-privacy change into a localized message from the injected
 * Context's string resources.
 */
package com.ixroro.ui.account

import android.content.Context
import com.ixroro.R
import javax.inject.Inject

class MyAccountMessageBuilder @Inject constructor(
    private val context: Context
) {
    /**
     * isPrivate true picks the "public off" string and false the "public on" one; the failure
     * method maps the same way.
     */
    fun buildChangeProfilePrivacySuccessMessage(isPrivate: Boolean): String {
        return if (isPrivate) {
            context.getString(R.string.account_profile_public_off)
        } else {
            context.getString(R.string.account_profile_public_on)
        }
    }

    fun buildChangeProfilePrivacyFailureMessage(isPrivate: Boolean): String {
        return if (isPrivate) {
            context.getString(R.string.account_public_profile_off_failure)
        } else {
            context.getString(R.string.account_public_profile_on_failure)
        }
    }
}
