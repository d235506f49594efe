/*
 * Shows a searchable list of people for one user type and session, driven entirely by a
 * UserListViewModel. onCreate wires the views, subscribes to every view model stream and only then
 * hands the view model its user type and session id. Typed search text flows out to the view model
 * through a debounced stream, while list data, title, loading state, search text, errors and
 * detail navigation flow back in on the main thread. Each subscription is combined with
 * `disposables` via `+` and disposed in onDestroy.
 */
package com.ixroro.ui.user.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixroro.utils.extensions.showLongToast
import com.jakewharton.rxbinding3.widget.textChanges
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.models.user.Person
import com.ixroro.models.user.UserType
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.setTextIfChanged

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class UserListActivity : BaseDaggerActivity() {

    override val analyticsScreen: Screens = Screens.UserList

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private val disposables = CompositeDisposable()

    private lateinit var viewModel: UserListViewModel

    companion object {

        private const val USER_TYPE_KEY = "UserType"
        private const val SESSION_ID_KEY = "SessionId"

        /**
         * Both extras are read back in onCreate, and the user type again in onResume.
         */
        fun getIntent(
            context: Context,
            userType: UserType,
            sessionId: String
        ) = Intent(context, UserListActivity::class.java).apply {
            putExtra(USER_TYPE_KEY, userType)
            putExtra(SESSION_ID_KEY, sessionId)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // This must run before the observe calls below, which all read `viewModel`.
        viewModel = ViewModelProvider(this, viewModelFactory)[UserListViewModel::class.java]

        // The layout must be set before any findViewById call in the setup and observe helpers.
        setContentView(R.layout.user_list_activity)

        setUpToolbar()

        setUpUserList()

        setUpSearchInput()

        observeToolbarTitle()

        observeUserListData()

        observeSearchInput()

        observeShowLoading()

        observeShowUserDetailEvents()

        observeErrorMessageEvents()

        observeSearchInputChanges()

        // A missing extra falls back to Attendee here, and to an empty session id on the next
        // line.
        val userType = intent?.getParcelableExtra<UserType>(USER_TYPE_KEY) ?: UserType.Attendee

        val sessionId = intent?.getStringExtra(SESSION_ID_KEY) ?: ""

        // This runs last so that every subscription above already exists when the view model
        // receives its input.
        viewModel.supplyData(userType, sessionId)

    }

    override fun onResume() {

        super.onResume()

        // The screen is reported on every resume with the current event's id, which may be null,
        // and the user type's display text, or empty if the extra is absent; errors are dropped by
        // the empty handler.
        disposables + getEventConfigUseCase.getEventConfigForCurrentEventOptional()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { analyticsManager.sendScreen(it.readValue()?.eventId, analyticsScreen.screenName, intent?.getParcelableExtra<UserType>(USER_TYPE_KEY)?.display.orEmpty()) },
                {}
            )

    }

    override fun onDestroy() {

        // Detaching the adapter makes RecyclerView call
        // UserListAdapter.onDetachedFromRecyclerView, which clears the row subscriptions.
        findViewById<RecyclerView>(R.id.list_user_type)?.adapter = null

        disposables.dispose()

        super.onDestroy()

    }

    /**
     * Returns false; this screen is reported manually in onResume instead.
     */
    override fun shouldLogScreen() = false

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun setUpToolbar() {

        // Use the toolbar as the action bar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

    }

    private fun setUpUserList() {

        findViewById<RecyclerView>(R.id.list_user_type).apply {
            layoutManager = LinearLayoutManager(this@UserListActivity, RecyclerView.VERTICAL, false)
            // Row clicks reach handleUserItemClicks and from there the view model.
            adapter = UserListAdapter(::handleUserItemClicks)
            addItemDecoration(DividerItemDecoration(this@UserListActivity, DividerItemDecoration.VERTICAL))
        }

    }

    private fun setUpSearchInput() {

        findViewById<EditText>(R.id.search_input).run {
            hint = getString(R.string.directory_search_hint)
        }

        findViewById<EditText>(R.id.search_input).run {
            setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    this@UserListActivity,
                    R.drawable.ic_search
                ), null, null, null
            )
        }

    }

    private fun observeToolbarTitle() {

        disposables + viewModel.observeToolbarTitle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<Toolbar>(R.id.toolbar).title = it
            }

    }

    private fun observeUserListData() {

        disposables + viewModel.observeUserListData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                (findViewById<RecyclerView>(R.id.list_user_type).adapter as? UserListAdapter)?.setData(
                    it
                )
            }

    }

    private fun observeSearchInput() {

        // distinctUntilChanged drops repeats, so the same text pushed twice in a row touches the
        // field only once.
        disposables + viewModel.observeSearchInput()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<EditText>(R.id.search_input).run {
                    setTextIfChanged(it)
                }
            }

    }

    private fun observeErrorMessageEvents() {
        disposables + viewModel.observeErrorMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showLongToast(it) }
    }

    private fun observeShowLoading() {

        disposables + viewModel.observeShowLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<View>(R.id.progress_container).run {
                    // GONE rather than INVISIBLE, so the hidden progress container takes no layout
                    // space.
                    visibility = if (it) View.VISIBLE else View.GONE
                }
            }

    }

    private fun observeShowUserDetailEvents() {

        disposables + viewModel.observeShowUserDetailEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { person ->
                startActivity(appNavigator.toUserDetailsIntent(this, person))
            }

    }

    private fun observeSearchInputChanges() {

        // Turns typing into view model searches: skipInitialValue drops the text emitted at
        // subscription, so subscribing alone triggers no search. The debounce waits for 500 ms of
        // quiet, so typing "abc" quickly sends only "abc". With no scheduler given, debounce emits
        // on RxJava's computation scheduler, so onSearchInput runs off the main thread.
        disposables + findViewById<EditText>(R.id.search_input)
            .textChanges()
            .skipInitialValue()
            .debounce(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                viewModel.onSearchInput(it.toString())
            }

    }

    private fun handleUserItemClicks(user: Person) {

        viewModel.onUserItemClick(user)

    }

}
