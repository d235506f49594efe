/*
 * Holds an editable copy of the signed-in user's profile for an edit screen and sends the edited
 * values back through the profile use case. The loaded user fills one subject per field. The view
 * pushes keystrokes and avatar actions in and subscribes to the observe functions for state and
 * one-shot events. Before leaving or saving, the current values are compared with the loaded user.
 * A save then validates the fields, gathers the values and hands them to the use case, reporting
 * loading, success or failure through the subjects.
 */
package com.ixroro.ui.user.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.ixroro.models.auth.User
import com.ixroro.repositories.profile.ModifyProfileUseCase
import com.ixroro.repositories.profile.ProfileUpdateData
import com.ixroro.repositories.user.GetUserUseCase
import com.ixroro.ui.widget.ImageHelper
import com.ixroro.utils.extensions.getInitials
import com.ixroro.utils.extensions.isEmail
import com.ixroro.utils.extensions.plus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class ProfileEditViewModel @Inject constructor(
  private val imageHelper: ImageHelper,
  private val modifyProfileUseCase: ModifyProfileUseCase,
  private val getUserUseCase: GetUserUseCase
) : ViewModel() {

  /**
   * Owns the load subscription and any save subscriptions, so clearing the ViewModel cancels work
   * still in flight.
   */
  private val disposables = CompositeDisposable()
  /**
   * Text fields start at "" so a subscriber gets a value at once, even before the user loads.
   * Being behavior subjects, they replay the latest value to a view that subscribes again.
   */
  private val name = BehaviorSubject.createDefault("")
  private val email = BehaviorSubject.createDefault("")
  private val company = BehaviorSubject.createDefault("")
  private val position = BehaviorSubject.createDefault("")
  private val location = BehaviorSubject.createDefault("")
  private val website = BehaviorSubject.createDefault("")
  private val videoStream = BehaviorSubject.createDefault("")
  private val facebookProfile = BehaviorSubject.createDefault("")
  private val twitterProfile = BehaviorSubject.createDefault("")
  private val linkedinProfile = BehaviorSubject.createDefault("")
  private val instagramProfile = BehaviorSubject.createDefault("")
  private val snapchatProfile = BehaviorSubject.createDefault("")
  private val about = BehaviorSubject.createDefault("")
  /**
   * Has no default, so it stays empty until setUser runs. Until then deleteAvatar and
   * onImageProcessed only change the flags and emit nothing.
   */
  private val avatarData = BehaviorSubject.create<AvatarData>()
  private val isLoading = BehaviorSubject.create<Boolean>()
  private val inputFieldErrors = BehaviorSubject.create<List<ProfileEditErrorType>>()
  /**
   * Publish subjects carry one-shot events that are not replayed, so a view that is not subscribed
   * when one fires misses it.
   */
  private val cropImageEvents = PublishSubject.create<Uri>()
  private val noChangesEvents = PublishSubject.create<Unit>()
  private val errorMessageEvents = PublishSubject.create<String>()
  private val showUploadAvatarActionEvents = PublishSubject.create<Boolean>()
  private val showLeaveDialogEvents = PublishSubject.create<Unit>()
  private val leaveScreenEvents = PublishSubject.create<Boolean>()
  /**
   * A cropped local image waiting to be uploaded. deleteAvatar and onImageProcessed each set this
   * and deletedAvatar, so they never both ask for a change at once.
   */
  private var avatarUri: Uri? = null
  private var deletedAvatar = false
  /**
   * The profile as loaded, used as the baseline for edit detection and passed to updateProfile.
   */
  private lateinit var person: User

  init {
    // There is no observeOn, so setUser and every emission it triggers run on whatever thread the
    // source emits on. Load errors are ignored, leaving the fields blank.
    disposables + getUserUseCase.getCurrentUser()
      .subscribeOn(Schedulers.io())
      .subscribe(this::setUser, {})
  }

  override fun onCleared() {
    disposables.dispose()
    super.onCleared()
  }

  /**
   * hide() hands out read-only views, so only this class can push values.
   */
  fun observeName(): Observable<String> = name.hide()
  fun observeEmail(): Observable<String> = email.hide()
  fun observeCompany(): Observable<String> = company.hide()
  fun observePosition(): Observable<String> = position.hide()
  fun observeLocation(): Observable<String> = location.hide()
  fun observeWebsite(): Observable<String> = website.hide()
  fun observeVideoStream(): Observable<String> = videoStream.hide()
  fun observeFacebookProfile(): Observable<String> = facebookProfile.hide()
  fun observeTwitterProfile(): Observable<String> = twitterProfile.hide()
  fun observeLinkedInProfile(): Observable<String> = linkedinProfile.hide()
  fun observeInstagramProfile(): Observable<String> = instagramProfile.hide()
  fun observeSnapChatProfile(): Observable<String> = snapchatProfile.hide()
  fun observeAbout(): Observable<String> = about.hide()
  fun observeAvatarData(): Observable<AvatarData> = avatarData.hide()
  fun observeIsLoading(): Observable<Boolean> = isLoading.hide()
  fun observeInputFieldErrors(): Observable<List<ProfileEditErrorType>> =
      inputFieldErrors.hide()

  fun observeCropImageEvents(): Observable<Uri> = cropImageEvents.hide()
  fun observeNoChangesEvents(): Observable<Unit> = noChangesEvents.hide()
  fun observeErrorMessageEvents(): Observable<String> = errorMessageEvents.hide()
  fun observeShowUploadAvatarActionEvents(): Observable<Boolean> =
      showUploadAvatarActionEvents.hide()

  fun observeShowLeaveDialogEvents(): Observable<Unit> = showLeaveDialogEvents.hide()
  fun observeLeaveScreenEvents(): Observable<Boolean> = leaveScreenEvents.hide()

  /**
   * Overwrites every field, including any unsaved edits, and resets the avatar to the stored URL
   * with no local image. Initials come from the username, not the display name.
   */
  fun setUser(user: User) {
    name.onNext(user.name)
    email.onNext(user.email)
    company.onNext(user.company)
    position.onNext(user.position)
    location.onNext(user.location)
    website.onNext(user.url)
    videoStream.onNext(user.videoStreamUrl)
    facebookProfile.onNext(user.facebookUrl)
    twitterProfile.onNext(user.twitterUrl)
    linkedinProfile.onNext(user.linkedinUrl)
    instagramProfile.onNext(user.instagramUrl)
    snapchatProfile.onNext(user.snapchatUrl)
    about.onNext(user.about)
    avatarData.onNext(AvatarData(null, user.avatarUrl, user.username.getInitials()))
    this.person = user
  }

  fun updateField(inputField: ProfileEditFieldType, input: String) {
    when (inputField) {
      ProfileEditFieldType.NAME -> name.onNext(input)
      ProfileEditFieldType.EMAIL -> email.onNext(input)
      ProfileEditFieldType.COMPANY -> company.onNext(input)
      ProfileEditFieldType.POSITION -> position.onNext(input)
      ProfileEditFieldType.LOCATION -> location.onNext(input)
      ProfileEditFieldType.WEBSITE -> website.onNext(input)
      ProfileEditFieldType.VIDEO_STREAM -> videoStream.onNext(input)
      ProfileEditFieldType.FACEBOOK -> facebookProfile.onNext(input)
      ProfileEditFieldType.TWITTER -> twitterProfile.onNext(input)
      ProfileEditFieldType.LINKEDIN -> linkedinProfile.onNext(input)
      ProfileEditFieldType.INSTAGRAM -> instagramProfile.onNext(input)
      ProfileEditFieldType.SNAPCHAT -> snapchatProfile.onNext(input)
      ProfileEditFieldType.ABOUT -> about.onNext(input)
    }
  }

  /**
   * Capturing and picking both lead to cropping; the avatar changes only once onImageProcessed
   * receives the result.
   */
  fun onPhotoCaptured(uri: Uri) {
    cropImageEvents.onNext(uri)
  }

  fun onPhotoSelected(uri: Uri) {
    cropImageEvents.onNext(uri)
  }

  /**
   * Blanking the URL makes handleUploadAvatar report false. It also makes isProfileEdited see a
   * change, unless the stored avatar URL was already "".
   */
  fun deleteAvatar() {
    avatarUri = null
    deletedAvatar = true
    avatarData.value?.let { avatarData.onNext(it.copy(uri = null, url = "")) }
  }

  /**
   * Keeps the existing URL and initials and sets only the local image on top of them.
   */
  fun onImageProcessed(uri: Uri) {
    avatarUri = uri
    deletedAvatar = false
    avatarData.value?.let { avatarData.onNext(it.copy(uri = avatarUri)) }
  }

  /**
   * Emits true when there is an avatar to act on. After deleteAvatar, uri is null and url is "",
   * so this emits false.
   */
  fun handleUploadAvatar() {
    val avatar = avatarData.value
    showUploadAvatarActionEvents.onNext(
        avatar != null && (avatar.uri != null || avatar.url.isNotBlank())
    )
  }

  /**
   * false on leaveScreenEvents means leaving without a save; saveChanges emits true after a
   * successful update.
   */
  fun handleLeaveScreen() {
    if (isProfileEdited()) {
      showLeaveDialogEvents.onNext(Unit)
    } else {
      leaveScreenEvents.onNext(false)
    }
  }

  /**
   * An unchanged profile reports "no changes" before validation, so an untouched form never shows
   * field errors. Validation failures stop here, after inputFieldErrors has been updated.
   */
  fun saveChanges() {
    if (!isProfileEdited()) {
      noChangesEvents.onNext(Unit)
      return
    }
    if (!validateFields()) return
    // The subjects were created with defaults, so the "" fallbacks only satisfy the nullable value
    // type.
    val updatedName = name.value ?: ""
    val updatedEmail = email.value ?: ""
    val updatedCompany = company.value ?: ""
    val updatedPosition = position.value ?: ""
    val updatedLocation = location.value ?: ""
    val updatedWebsite = website.value ?: ""
    val updatedVideoStream = videoStream.value ?: ""
    val updatedFacebookProfile = facebookProfile.value ?: ""
    val updatedTwitterProfile = twitterProfile.value ?: ""
    val updatedLinkedinProfile = linkedinProfile.value ?: ""
    val updatedInstagramProfile = instagramProfile.value ?: ""
    val updatedSnapchatProfile = snapchatProfile.value ?: ""
    val updatedAbout = about.value ?: ""
    // Runs on the calling thread before subscribeOn takes effect. It is null when no new image is
    // pending, so the update carries no image data in that case.
    val uploadAvatarBase64 = avatarUri?.let { imageHelper.convertToBase64Bytes(it) }
    // doOnSubscribe raises the loading flag, and doOnEvent clears it on both success and error. An
    // error without a message is reported as "".
    disposables +
        modifyProfileUseCase
            .updateProfile(
                person,
                ProfileUpdateData(
                    name = updatedName,
                    email = updatedEmail,
                    company = updatedCompany,
                    position = updatedPosition,
                    location = updatedLocation,
                    website = updatedWebsite,
                    videoStreamUrl = updatedVideoStream,
                    facebookProfile = updatedFacebookProfile,
                    twitterProfile = updatedTwitterProfile,
                    linkedInProfile = updatedLinkedinProfile,
                    instagramProfile = updatedInstagramProfile,
                    snapChatProfile = updatedSnapchatProfile,
                    about = updatedAbout,
                    avatarData = uploadAvatarBase64,
                    deleteAvatar = deletedAvatar
                )
            )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { isLoading.onNext(true) }
            .doOnEvent { isLoading.onNext(false) }
            .subscribe(
                { leaveScreenEvents.onNext(true) },
                { errorMessageEvents.onNext(it.message ?: "") }
            )
  }

  private fun isProfileEdited(): Boolean {
    // Each field's current value is compared with the loaded user, and any difference counts as an
    // edit. The avatar counts as edited whenever a new local image is pending or its URL no longer
    // matches the stored one.
    // Before the user has loaded there is nothing to compare, so nothing counts as edited.
    if (!this::person.isInitialized) return false
    return person.name != name.value
        || person.email != email.value
        || person.company != company.value
        || person.position != position.value
        || person.location != location.value
        || person.url != website.value
        || person.videoStreamUrl != videoStream.value
        || person.facebookUrl != facebookProfile.value
        || person.twitterUrl != twitterProfile.value
        || person.linkedinUrl != linkedinProfile.value
        || person.instagramUrl != instagramProfile.value
        || person.snapchatUrl != snapchatProfile.value
        || person.about != about.value
        || (avatarData.value?.uri != null || person.avatarUrl != avatarData.value?.url)
  }

  /**
   * Collects every failing rule, and emits the list even when it is empty so earlier errors are
   * cleared. Example: a blank email adds BLANK_EMAIL but not INVALID_EMAIL, because the format
   * check only runs on non-blank input.
   */
  private fun validateFields(): Boolean {
    val errors = mutableListOf<ProfileEditErrorType>()
    if (name.value.isNullOrBlank()) errors.add(ProfileEditErrorType.BLANK_NAME)
    if (email.value.isNullOrBlank()) errors.add(ProfileEditErrorType.BLANK_EMAIL)
    if (!email.value.isNullOrBlank() && !email.value.orEmpty().isEmail)
      errors.add(ProfileEditErrorType.INVALID_EMAIL)
    inputFieldErrors.onNext(errors)
    return errors.isEmpty()
  }

  /**
   * uri is a pending local image, url the remote avatar with "" after deletion, and userInitials a
   * fallback for the view.
   */
  data class AvatarData(
    val uri: Uri?,
    val url: String,
    val userInitials: String
  )
}
