/*
 * Runs the reset-password screen. It reads an email and a base URL from the launching intent into
 * ResetPasswordViewModel, then binds the view model's streams to the layout and the layout's
 * inputs back to the view model. Typed text goes to emailInput and submit clicks go to
 * sendForgotPasswordEmail. The view model answers through loading, validation, error and sent
 * streams, each observed on the main thread. Every subscription is handed to one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.ixroro.ui.auth

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.setTextIfChanged
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ResetPasswordActivity : BaseDaggerActivity() {

    /**
     * Intent extra keys read by setUpInitialData; a missing extra becomes an empty string through
     * orEmpty.
     */
    companion object {
        const val EMAIL_KEY = "Email"
        const val BASE_URL_KEY = "BaseUrl"
    }

    override val analyticsScreen: Screens = Screens.ResetPassword

    @Inject lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: ResetPasswordViewModel

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProvider returns the same view model across configuration changes, so its
        // replaying streams give a recreated activity the current email and loading state.
        viewModel = ViewModelProvider(this, viewModelFactory)
                .get(ResetPasswordViewModel::class.java)

        // The layout must be set before the observe calls below, because each of them looks up its
        // views with findViewById.
        setContentView(R.layout.reset_password_activity)

        setUpTransition()
        // Initial data goes in before the observers subscribe, so the email stream already holds
        // the intent's email when observeEmail attaches.
        setUpInitialData()

        observeEmail()
        observeShowLoading()
        observeInputValidationErrors()
        observeErrorMessageEvents()
        observeResetEmailSentEvents()
        observeEmailInput()
        observeSubmitClicks()
        observeSupportLinkClicks()
    }

    override fun onDestroy() {
        // Disposes the composite that the observe methods hand their subscriptions to, before the
        // activity is torn down.
        disposables.dispose()

        super.onDestroy()
    }

    private fun setUpTransition() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getColorCompat(R.color.black)
    }

    private fun setUpInitialData() {
        val email = intent?.getStringExtra(EMAIL_KEY).orEmpty()
        val baseUrl = intent?.getStringExtra(BASE_URL_KEY).orEmpty()

        viewModel.provideInitialData(baseUrl, email)
    }

    private fun observeEmail() {
        // distinctUntilChanged drops repeated addresses, so the field is written only when the
        // emitted email differs from the previous one.
        disposables + viewModel.observeEmail()
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe { email ->
                findViewById<TextInputEditText>(R.id.input_email).setTextIfChanged(email)
            }
    }

    private fun observeShowLoading() {
        disposables + viewModel.observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isShowLoading ->
                findViewById<View>(R.id.progress_container).visibility =
                    if (isShowLoading) View.VISIBLE else View.GONE
            }
    }

    private fun observeInputValidationErrors() {
        disposables + viewModel.observeInputValidationErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { inputValidationErrors ->
                    if (inputValidationErrors.contains(AuthFieldErrorType.BLANK_EMAIL_NAME)) {
                        findViewById<TextInputLayout>(R.id.email_container).error =
                            getString(R.string.auth_blank_email_username_error)
                    } else {
                        findViewById<TextInputLayout>(R.id.email_container).error = null
                    }
                }
    }

    private fun observeErrorMessageEvents() {
        // Each error event opens a new dialog whose button only dismisses it, so the user stays on
        // the screen and can retry; an empty message still opens a dialog.
        disposables + viewModel.observeErrorMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errorMessage ->
                MaterialAlertDialogBuilder(this)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.dialog_positive_button) { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
            }
    }

    private fun observeResetEmailSentEvents() {
        disposables + viewModel.observeResetEmailSentEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Confirming this dialog is what closes the screen after a successful request,
                // through closeScreen.
                MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.reset_password_email_sent)
                    .setPositiveButton(R.string.dialog_positive_button) { _, _ -> closeScreen() }
                    .create()
                    .show()
            }
    }

    private fun observeEmailInput() {
        // skipInitialValue ignores the text present at subscription time, so only later changes to
        // the field reach emailInput.
        disposables + findViewById<TextInputEditText>(R.id.input_email).textChanges()
            .skipInitialValue()
            .subscribe { email ->
                viewModel.emailInput(email.toString())
            }
    }

    private fun observeSubmitClicks() {
        disposables + findViewById<Button>(R.id.button_submit).throttleClicks()
            .subscribe {
                // Validation and the network request both happen in the view model; the outcome
                // returns through the loading, validation, error and sent streams observed above.
                viewModel.sendForgotPasswordEmail()
            }
    }

    private fun observeSupportLinkClicks() {
        disposables + findViewById<TextView>(R.id.button_support_link).throttleClicks()
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(appNavigator.toSupportIntent(this))
            }
    }

    internal fun closeScreen() {
        finish()
        // An enter animation of 0 means none, while the closing screen slides out to the right.
        overridePendingTransition(0, android.R.anim.slide_out_right)
    }
}
