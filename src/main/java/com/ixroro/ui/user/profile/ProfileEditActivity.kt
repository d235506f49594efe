/*
 * Lets the user edit their profile and avatar by binding thirteen text inputs, an avatar view, a
 * loading overlay and error labels to ProfileEditViewModel through RxJava streams. Typing flows
 * one way into the model through updateField, while field values, validation errors and one-off
 * events flow back and drive the views. The avatar path runs: a tap on the user item, a picker
 * dialog, the camera or gallery, a crop event from the model, the cropper, onActivityResult, then
 * onImageProcessed. Every subscription lives in one CompositeDisposable that is cleared in
 * onDestroy. cameraUri carries the camera target across launch and recreation.
 */
package com.ixroro.ui.user.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.ixroro.R
import com.ixroro.analytics.Screens
import com.ixroro.di.module.ViewModelFactory
import com.ixroro.ui.base.BaseDaggerActivity
import com.ixroro.ui.widget.CircleOutlineProvider
import com.ixroro.ui.widget.ImageHelper
import com.ixroro.utils.Logger
import com.ixroro.utils.extensions.canResolveActivity
import com.ixroro.utils.extensions.getColorCompat
import com.ixroro.utils.extensions.hideKeyboard
import com.ixroro.utils.extensions.plus
import com.ixroro.utils.extensions.showLongToast
import com.ixroro.utils.extensions.throttleClicks
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * viewModelFactory is read right after super.onCreate, so injection must be complete by the time
 * that call returns.
 */
class ProfileEditActivity : BaseDaggerActivity() {

    override val analyticsScreen = Screens.Profile

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: ProfileEditViewModel

    /**
     * Holds every subscription made here, including each picker dialog's own composite, and is
     * disposed in onDestroy. Once it is disposed, RxJava disposes anything added to it straight
     * away.
     */
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var imageHelper: ImageHelper
    /**
     * takePhotoLauncher takes the Uri the camera should write to. pickImageLauncher takes the MIME
     * type to ask for.
     */
    private lateinit var takePhotoLauncher: ActivityResultLauncher<Uri>
    private lateinit var pickImageLauncher: ActivityResultLauncher<String>

    /**
     * Set in launchCamera before the camera starts, and read in the TakePicture callback. It is
     * null until a photo is first requested.
     */
    private var cameraUri: Uri? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera app may outlive this activity; its target uri comes back with the state.
        cameraUri = savedInstanceState?.getParcelable(CAMERA_URI)
        // ViewModelProvider returns the same model across configuration changes, so its state
        // survives rotation and only the subscriptions below are rebuilt.
        viewModel = ViewModelProvider(
            this, viewModelFactory
        ).get(ProfileEditViewModel::class.java)
        // Must come before the setup calls, because every one of them looks up views with
        // findViewById.
        setContentView(R.layout.edit_profile_activity)
        setUpToolbar()
        setUpAvatar()
        observeAvatarUrl()
        observeIsLoading()
        observeInputFieldErrors()
        observeCropImageEvents()
        observeNoChangesEvents()
        observeErrorMessageEvents()
        observeShowUploadAvatarEvents()
        observeShowLeaveDialogEvents()
        observeLeaveScreenEvents()
        observeFieldValues()
        observeFieldInputChanges()
        // Both launchers are registered inside onCreate, which meets the Activity Result API rule
        // that registration must happen before the activity is started.
        registerForPickImageResult()
        registerForTakePhotoResult()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null cameraUri is stored as null and comes back as null in onCreate.
        outState.putParcelable(CAMERA_URI, cameraUri)
    }

    override fun onDestroy() {
        // Disposing here also ends any open picker dialog's click subscriptions, because their
        // composite is nested inside this one.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_profile, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow does not finish directly. The model answers through the leave-dialog or
            // leave-screen streams observed below.
            android.R.id.home -> {
                viewModel.handleLeaveScreen()
                true
            }
            R.id.menu_save -> {
                // The outcome comes back through the error, no-changes, error-message and
                // leave-screen streams rather than as a return value.
                viewModel.saveChanges()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only the cropper uses this legacy path, because it is started with start(this). The camera
     * and gallery return through the launchers instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                // The result is read before resultCode is checked. When the user cancels, neither
                // branch matches and nothing happens.
                val result = CropImage.getActivityResult(data)
                when (resultCode) {
                    RESULT_OK -> {
                        // Hands the uri of the cropped output image to the model.
                        viewModel.onImageProcessed(result.uri)
                    }
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        val error = result.error
                        showLongToast(error.message)
                        Logger.logError(error)
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun finish() {
        // currentFocus is null when no view has focus. The call compiles without a safe call, so
        // hideKeyboard accepts a nullable receiver.
        currentFocus.hideKeyboard()
        super.finish()
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar_profile)
        setSupportActionBar(toolbar)

        toolbar.apply {
            // Keeps the left, top and bottom padding and replaces only the right side with the
            // dimension value.
            val paddingEnd = resources.getDimensionPixelOffset(R.dimen.toolbar_padding_end)
            setPadding(paddingLeft, paddingTop, paddingEnd, paddingBottom)
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setUpAvatar() {
        val userItem = findViewById<View>(R.id.user_item)
        val avatarView = userItem.findViewById<ImageView>(R.id.image_avatar)
        avatarView.apply {
            // Clipping to the circular outline makes both the loaded image and the plain gray
            // fallback background draw as a circle.
            outlineProvider = CircleOutlineProvider()
            clipToOutline = true
        }
        // The whole user item is the tap target. throttleClicks collapses rapid repeated taps so
        // only one upload request is sent.
        disposables + userItem.throttleClicks()
            .subscribe {
                viewModel.handleUploadAvatar()
            }
    }

    private fun registerForPickImageResult() {
        // GetContent yields null when the user backs out, and that case is ignored.
        pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                viewModel.onPhotoSelected(uri)
            }
        }
    }

    private fun registerForTakePhotoResult() {
        takePhotoLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { result ->
                if (result) {
                    // TakePicture reports only success or failure. The photo itself is at
                    // cameraUri, which was set before the launch and restored after any
                    // recreation.
                    cameraUri?.let { viewModel.onPhotoCaptured(it) }
                }
            }
    }

    private fun observeAvatarUrl() {
        disposables + viewModel.observeAvatarData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                val userItem = findViewById<View>(R.id.user_item)
                // A local uri wins over the remote url, which wins over initials. For example,
                // with uri set and url "a", the uri is loaded. With uri null and url "  ",
                // initials are shown because isNotBlank rejects whitespace.
                when {
                    data.uri != null -> {
                        userItem.findViewById<TextView>(R.id.text_initials).setVisibility(View.GONE)
                        Glide.with(this)
                            .load(data.uri)
                            .circleCrop()
                            .into(userItem.findViewById<ImageView>(R.id.image_avatar))
                    }
                    data.url.isNotBlank() -> {
                        userItem.findViewById<TextView>(R.id.text_initials).setVisibility(View.GONE)
                        Glide.with(this)
                            .load(data.url)
                            .circleCrop()
                            .into(userItem.findViewById<ImageView>(R.id.image_avatar))
                    }
                    else -> {
                        userItem.findViewById<TextView>(R.id.text_initials).apply {
                            setVisibility(View.VISIBLE)
                            text = data.userInitials
                        }
                        // The image is cleared so a previous picture does not stay behind the
                        // initials.
                        userItem.findViewById<ImageView>(R.id.image_avatar).apply {
                            setImageDrawable(null)
                            setBackgroundColor(getColorCompat(R.color.light_gray))
                        }
                    }
                }
            }
    }

    private fun observeIsLoading() {
        disposables + viewModel.observeIsLoading()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isLoading ->
                findViewById<FrameLayout>(R.id.progress_container)
                    .setVisibility(if (isLoading) View.VISIBLE else View.GONE)
            }
    }

    private fun observeInputFieldErrors() {
        // Each emission is the full current error list, so each field either shows or clears its
        // error on every update.
        disposables + viewModel.observeInputFieldErrors()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errors ->
                checkNameFieldErrors(errors)
                checkEmailFieldErrors(errors)
            }
    }

    private fun checkNameFieldErrors(errors: List<ProfileEditErrorType>) {
        if (errors.contains(ProfileEditErrorType.BLANK_NAME)) {
            findViewById<TextInputLayout>(R.id.container_name).displayError("Name must not be blank")
        } else {
            findViewById<TextInputLayout>(R.id.container_name).hideError()
        }
    }

    private fun checkEmailFieldErrors(errors: List<ProfileEditErrorType>) {
        val isBlank = errors.contains(ProfileEditErrorType.BLANK_EMAIL)
        val isInvalid = errors.contains(ProfileEditErrorType.INVALID_EMAIL)
        // If both flags are present, the invalid-format message is set second and replaces the
        // blank message.
        if (isBlank) findViewById<TextInputLayout>(R.id.container_email).displayError("Email must not be blank")
        if (isInvalid) findViewById<TextInputLayout>(R.id.container_email).displayError("Please use a valid email format")
        // The error is cleared only when neither email error is in the list.
        if (!isBlank && !isInvalid) findViewById<TextInputLayout>(R.id.container_email).hideError()
    }

    private fun observeCropImageEvents() {
        disposables + viewModel.observeCropImageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { uri ->
                CropImage.activity(uri)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .setMinCropResultSize(200, 200)
                    .setRequestedSize(500, 500, CropImageView.RequestSizeOptions.SAMPLING)
                    .setOutputCompressQuality(80)
                    .start(this)
            }
    }

    private fun observeNoChangesEvents() {
        disposables + viewModel.observeNoChangesEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                showLongToast("There are no changes to save")
            }
    }

    private fun observeErrorMessageEvents() {
        disposables + viewModel.observeErrorMessageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errorMessage ->
                showLongToast(errorMessage)
            }
    }

    private fun observeShowLeaveDialogEvents() {
        disposables + viewModel.observeShowLeaveDialogEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Discard calls finish() without setResult, so the caller gets whatever result was
                // last set, which is RESULT_CANCELED by default.
                MaterialAlertDialogBuilder(this)
                    .setMessage("Discard unsaved changes?")
                    .setPositiveButton("Discard") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
    }

    private fun observeShowUploadAvatarEvents() {
        disposables + viewModel.observeShowUploadAvatarActionEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { shouldShowDelete ->
                val dialog = MaterialAlertDialogBuilder(this).create()
                val dialogView =
                    LayoutInflater.from(this).inflate(R.layout.avatar_picker_dialog, null, false)
                dialog.setView(dialogView)

                val deleteButton = dialogView.findViewById<TextView>(R.id.button_delete_photo)
                deleteButton.setVisibility(if (shouldShowDelete) View.VISIBLE else View.GONE)

                // These click subscriptions go into the dialog's own disposables, which end when the
                // dialog is dismissed or the activity is destroyed.
                val dialogDisposables = CompositeDisposable()
                // The dialog composite is nested in the activity composite. When the dialog is
                // dismissed, remove both detaches and disposes it, so each opening of the dialog
                // gets a fresh set of three click subscriptions.
                disposables + dialogDisposables
                dialog.setOnDismissListener { disposables.remove(dialogDisposables) }
                dialogDisposables + dialogView.findViewById<TextView>(R.id.button_take_photo)
                    .throttleClicks()
                    .subscribe {
                        // launchCamera adds its own subscription to the activity composite, not to
                        // dialogDisposables. It therefore survives the dismiss that disposes this
                        // click subscription.
                        launchCamera()
                        dialog.dismiss()
                    }

                dialogDisposables + dialogView.findViewById<TextView>(R.id.button_select_photo)
                    .throttleClicks()
                    .subscribe {
                        launchGallery()
                        dialog.dismiss()
                    }

                dialogDisposables + deleteButton.throttleClicks()
                    .subscribe {
                        // Removing the avatar goes through the model. The picture changes only
                        // once the model emits new avatar data.
                        viewModel.deleteAvatar()
                        dialog.dismiss()
                    }

                dialog.show()
            }
    }

    private fun observeLeaveScreenEvents() {
        disposables + viewModel.observeLeaveScreenEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isSaved ->
                if (isSaved) {
                    // The result tells the caller whether the profile was saved before this screen
                    // closes.
                    setResult(Activity.RESULT_OK)
                } else {
                    setResult(Activity.RESULT_CANCELED)
                }
                finish()
            }
    }

    private fun observeFieldValues() {
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_name), ProfileEditFieldType.NAME)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_email), ProfileEditFieldType.EMAIL)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_company), ProfileEditFieldType.COMPANY)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_position), ProfileEditFieldType.POSITION)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_location), ProfileEditFieldType.LOCATION)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_website), ProfileEditFieldType.WEBSITE)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_video_stream), ProfileEditFieldType.VIDEO_STREAM)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_facebook_profile), ProfileEditFieldType.FACEBOOK)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_twitter_profile), ProfileEditFieldType.TWITTER)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_linkedin_profile), ProfileEditFieldType.LINKEDIN)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_instagram_profile), ProfileEditFieldType.INSTAGRAM)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_snapchat_profile), ProfileEditFieldType.SNAPCHAT)
        observeFieldValue(findViewById<TextInputEditText>(R.id.input_about), ProfileEditFieldType.ABOUT)
    }

    private fun observeFieldValue(input: EditText, inputFieldType: ProfileEditFieldType) {
        // The when is used as an expression over the enum, so adding a ProfileEditFieldType
        // constant will not compile until it is given a branch here.
        val fieldObservable = when (inputFieldType) {
            ProfileEditFieldType.NAME -> viewModel.observeName()
            ProfileEditFieldType.EMAIL -> viewModel.observeEmail()
            ProfileEditFieldType.COMPANY -> viewModel.observeCompany()
            ProfileEditFieldType.POSITION -> viewModel.observePosition()
            ProfileEditFieldType.LOCATION -> viewModel.observeLocation()
            ProfileEditFieldType.WEBSITE -> viewModel.observeWebsite()
            ProfileEditFieldType.VIDEO_STREAM -> viewModel.observeVideoStream()
            ProfileEditFieldType.FACEBOOK -> viewModel.observeFacebookProfile()
            ProfileEditFieldType.TWITTER -> viewModel.observeTwitterProfile()
            ProfileEditFieldType.LINKEDIN -> viewModel.observeLinkedInProfile()
            ProfileEditFieldType.INSTAGRAM -> viewModel.observeInstagramProfile()
            ProfileEditFieldType.SNAPCHAT -> viewModel.observeSnapChatProfile()
            ProfileEditFieldType.ABOUT -> viewModel.observeAbout()
        }
        // Only the first two values reach the input, and later model emissions never rewrite what
        // the user typed. setText fires the change stream from observeInputChanges, which sends
        // the value back through updateField. The equality check avoids that when the text already
        // matches.
        disposables + fieldObservable.take(2)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { value ->
                // only overwrite the field when the text actually differs
                if (input.text.toString() != value) input.setText(value)
            }
    }

    private fun observeFieldInputChanges() {
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_name), ProfileEditFieldType.NAME)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_email), ProfileEditFieldType.EMAIL)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_company), ProfileEditFieldType.COMPANY)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_position), ProfileEditFieldType.POSITION)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_location), ProfileEditFieldType.LOCATION)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_website), ProfileEditFieldType.WEBSITE)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_video_stream), ProfileEditFieldType.VIDEO_STREAM)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_facebook_profile), ProfileEditFieldType.FACEBOOK)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_twitter_profile), ProfileEditFieldType.TWITTER)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_linkedin_profile), ProfileEditFieldType.LINKEDIN)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_instagram_profile), ProfileEditFieldType.INSTAGRAM)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_snapchat_profile), ProfileEditFieldType.SNAPCHAT)
        observeInputChanges(findViewById<TextInputEditText>(R.id.input_about), ProfileEditFieldType.ABOUT)
    }

    private fun observeInputChanges(input: EditText, inputFieldType: ProfileEditFieldType) {
        // textChangeEvents emits on the main thread, so no observeOn is needed. skipInitialValue
        // drops the current-text emission at subscribe time, so only real edits reach the model.
        // Every keystroke triggers one updateField call.
        disposables + input.textChangeEvents()
            .skipInitialValue()
            .subscribe { inputChange ->
                viewModel.updateField(inputFieldType, inputChange.text.toString())
            }
    }

    private fun TextInputLayout.displayError(errorMessage: String) {
        error = errorMessage
        isErrorEnabled = true
    }

    /**
     * Clears the message and turns the error slot off. displayError sets the message first and
     * then enables the slot.
     */
    private fun TextInputLayout.hideError() {
        error = null
        isErrorEnabled = false
    }

    fun launchGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        canResolveActivity(
            intent,
            resolutionAction = {
                pickImageLauncher.launch("image/*")
            }, noResolutionAction = {
                Logger.logError(Throwable("Unable to open gallery app"))
                showLongToast("No gallery app detected")
            }
        )
    }


    fun launchCamera() {
        // The temp file is created on the io scheduler, and the intent work runs back on the main
        // thread.
        disposables + imageHelper
            .createTempImageFile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                val uri = imageHelper.getUriForFile(file)
                // Stored before launching, so the TakePicture callback and onSaveInstanceState can
                // both see it.
                cameraUri = uri
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // This intent only feeds the resolvability check. TakePicture builds its own
                // capture intent from the uri passed to launch.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                // If no camera app can handle the capture, the freshly created temp file is
                // deleted and nothing is launched.
                canResolveActivity(
                    intent,
                    resolutionAction = {
                        takePhotoLauncher.launch(uri)
                    },
                    noResolutionAction = {
                        imageHelper.deleteTempImageFile(uri)
                    }
                )
            },
                { error ->
                    showLongToast("Unable to start camera. Please try again.")
                    // This error branch covers failures in temp file creation or in the
                    // main-thread handling of that file.
                    Logger.logError(error)
                })
    }

    companion object {
        /**
         * The Bundle key under which cameraUri is saved and restored.
         */
        private const val CAMERA_URI = "camera_uri"
    }
}
