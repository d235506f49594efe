/*
 * Shows a dialog for each account-exists event and passes the user's choice to the activity's view
 * model.
 */
package com.ixroro.ui.auth

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.functions.Consumer

/**
 * Offers to sign in to the existing account or to reset its password.
 */
class AccountExistsConsumer(private val activity: AuthenticationActivity) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // Each event builds a new dialog; the dialog stays cancelable, and dismissing it calls
        // neither handler.
        MaterialAlertDialogBuilder(activity)
            .setMessage("An account with this email already exists.")
            .setPositiveButton("Sign In") { _, _ -> activity.viewModel.handleSignInFromAccountExists() }
            .setNegativeButton("Reset Password") { _, _ -> activity.viewModel.handleResetPasswordFromAccountExists() }
            .show()
    }
}
