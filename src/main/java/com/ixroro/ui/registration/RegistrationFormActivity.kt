/*
 * Shows the registration form and reports how it ended. The view model owns the form: field edits
 * from the list go to handleFormFieldChanged, and its streams drive the rows, the skip button, the
 * progress view and the errors, each observed on the main thread. Save only asks the view model to
 * save; the screen closes with a complete result when the saved-event stream emits. Every
 * subscription sits in one CompositeDisposable that onDestroy disposes.
 */
package com.ixroro.ui.registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.models.auth.AuthenticationResult
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The event's registration form. The result code is the ordinal of REGISTRATION_COMPLETE,
 * REGISTRATION_SKIPPED or, when the screen is left any other way, REGISTRATION_CANCELED.
 */
class RegistrationFormActivity : BaseDaggerActivity() {

    companion object {
        private const val FORCE_SKIP_KEY = "ForceSkip"

        /**
         * @param forceSkip When true, skipping is offered even if the form is mandatory.
         */
        fun getIntent(context: Context, forceSkip: Boolean): Intent =
            Intent(context, RegistrationFormActivity::class.java).putExtra(FORCE_SKIP_KEY, forceSkip)
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: RegistrationFormViewModel

    private val disposables = CompositeDisposable()

    override val analyticsScreen: Screens = Screens.RegistrationForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from ViewModelProvider, so the same view model and its form state survive a
        // configuration change; viewModelFactory must already be injected by this point.
        viewModel = ViewModelProvider(this, viewModelFactory).get(RegistrationFormViewModel::class.java)
        setContentView(R.layout.registration_form_activity)
        // Back, up and finishing without save or skip all report a cancelled form.
        setResult(AuthenticationResult.REGISTRATION_CANCELED.ordinal)
        // A missing extra reads as false.
        val forceSkip = intent.getBooleanExtra(FORCE_SKIP_KEY, false)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val formList = findViewById<RecyclerView>(R.id.list_registration_form).apply {
            layoutManager = LinearLayoutManager(this@RegistrationFormActivity)
            adapter = RegistrationFormAdapter(viewModel::handleFormFieldChanged)
        }

        disposables + viewModel.observeFormData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (formList.adapter as RegistrationFormAdapter).setData(it) }
        disposables + viewModel.observeIsMandatory()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { findViewById<View>(R.id.button_skip).isVisible = forceSkip || !it }
        disposables + viewModel.observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { findViewById<View>(R.id.progress_container).isVisible = it }
        disposables + viewModel.observeErrorMessage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showLongToast(it) }
        // Closing waits for this event, so a save that never reports success leaves the screen
        // open.
        disposables + viewModel.observeFormSavedEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { finishWith(AuthenticationResult.REGISTRATION_COMPLETE) }
        disposables + findViewById<View>(R.id.button_save).throttleClicks()
            .subscribe { viewModel.saveForm() }
        disposables + findViewById<View>(R.id.button_skip).throttleClicks()
            .subscribe { finishWith(AuthenticationResult.REGISTRATION_SKIPPED) }
    }

    override fun onDestroy() {
        // Disposed before super, so no stream updates the views of a destroyed activity; a
        // recreated activity subscribes anew.
        disposables.dispose()
        super.onDestroy()
    }

    private fun finishWith(result: AuthenticationResult) {
        // Replaces the cancel result set in onCreate just before closing.
        setResult(result.ordinal)
        finish()
    }
}
