/*
 * Coordinates account sign-in, sign-up and sign-out. AuthRepository performs the remote call, and
 * the token it returns is persisted through ProfileRepository. Signed-in state is derived only
 * from whether the stored account token is blank. Each flow is passed through logError before it
 * is returned.
 */
package com.ixroro.repositories

import com.ixroro.models.auth.SignInType
import com.ixroro.repositories.profile.ProfileRepository
import com.ixroro.repositories.user.ModifyUserUseCase
import com.ixroro.repositories.utils.transformErrorToMessage
import com.ixroro.utils.extensions.logError
import io.reactivex.Completable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccountManager @Inject constructor(
  private val authRepository: AuthRepository,
  private val profileRepository: ProfileRepository,
  private val modifyUserUseCase: ModifyUserUseCase
) {

  fun getAccountToken(): String = profileRepository.getAccountToken()

  fun signIn(email: String, password: String): Completable {
    // mergeArray runs both saves together. It completes when both finish and fails if either one
    // fails.
    val completable = authRepository.signIn(email, password)
        .flatMapCompletable { authToken ->
          Completable.mergeArray(profileRepository.saveEmail(email),
              profileRepository.saveAccountToken(authToken))
        }
    return completable.logError()
  }

  /**
   * The token is saved as a passwall token, not an account token, so this alone does not make
   * isSignedIn true. Any error is replaced by a fixed message.
   */
  fun signInWithPasswall(baseUrl: String, passwall: String): Completable {
    val completable: Completable = authRepository.signInWithPasswall(baseUrl, passwall)
        .flatMapCompletable { authToken -> profileRepository.savePasswallToken(authToken) }
    return completable.logError().transformErrorToMessage("Password is incorrect. Please correct and try again.")
  }

  fun signInWithSso(
      signInType: SignInType,
      token: String,
      email: String,
      appId: String?,
      confId: String
  ): Completable {
    val completable = authRepository.signInWithSso(signInType, token, appId, confId)
        .flatMapCompletable { authToken ->
          Completable.mergeArray(profileRepository.saveEmail(email),
              profileRepository.saveAccountToken(authToken))
        }
    return completable.logError()
  }

  fun signUp(name: String, email: String, password: String): Completable {
    return authRepository.signUp(name, email, password).logError()
  }

  fun signOut(): Completable {
    // The token is read when signOut is called, not when the Completable is subscribed.
    // deleteCurrentUser runs only after the remote sign-out completes.
    val completable = authRepository.signOut(getAccountToken())
        .andThen(modifyUserUseCase.deleteCurrentUser())
    return completable.logError()
  }

  /**
   * A token of "" or "  " counts as signed out.
   */
  fun isSignedIn(): Boolean = getAccountToken().isNotBlank()
}
