/*
 * Converts network and database records of people, users and event privacy into the app's domain
 * models, and rewraps Rx stream errors with a chosen message. Nullable fields fall back to "",
 * false or 0, and social links are chosen by service name, ignoring case. The three
 * transformErrorToMessage variants pass NoConnectionNetworkError through unchanged unless
 * transformNoConnectionErrors is true. Any other error becomes a new Throwable whose cause is the
 * original error.
 */
package com.ixroro.repositories.utils

import com.ixroro.models.auth.User
import com.ixroro.models.event.EventPrivacy
import com.ixroro.models.user.OptIns
import com.ixroro.models.user.Person
import com.ixroro.network.error.AppNetworkError.NoConnectionNetworkError
import com.ixroro.network.event.NetworkEventPrivacy
import com.ixroro.network.user.NetworkOptIn
import com.ixroro.network.user.NetworkPerson
import com.ixroro.network.user.NetworkUser
import com.ixroro.persistence.DbPerson
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * EventPrivacy takes positional arguments, so their order matters. The first is the negation of
 * attendees, and the third is true when either login or conf is true. The last is true only when
 * both conf and signup are false; for example, conf=true and login=false give third=true and
 * last=false.
 */
fun NetworkEventPrivacy.toEventPrivacy() =
    EventPrivacy(
        !this.attendees,
        this.conf,
        this.login || this.conf,
        this.files,
        this.passwall,
        this.schedulefreeze,
        !this.conf && !this.signup
    )

/**
 * Each social URL comes from the first socialUrls entry with a matching service name, or is "" if
 * none matches. customOrder is parsed from text, so null or "abc" gives 0. roles always starts
 * empty, and username is passed through without a default.
 */
fun NetworkPerson.toPerson() = Person(
    id = this.id ?: "",
    username = this.username,
    name = this.name ?: "",
    firstName = this.firstName ?: "",
    lastName = this.lastName ?: "",
    email = this.email ?: "",
    company = this.company ?: "",
    position = this.position ?: "",
    level = this.level ?: "",
    location = this.location ?: "",
    booth = this.booth ?: "",
    about = this.about ?: "",
    url = this.url ?: "",
    avatarUrl = this.avatar ?: "",
    facebookUrl = this.socialUrls.firstOrNull { it.service.equals("Facebook", ignoreCase = true) }?.url
        ?: "",
    twitterUrl = this.socialUrls.firstOrNull { it.service.equals("Twitter", ignoreCase = true) }?.url
        ?: "",
    linkedinUrl = this.socialUrls.firstOrNull { it.service.equals("LinkedIn", ignoreCase = true) }?.url
        ?: "",
    instagramUrl = this.socialUrls.firstOrNull { it.service.equals("Instagram", ignoreCase = true) }?.url
        ?: "",
    snapchatUrl = this.socialUrls.firstOrNull { it.service.equals("Snapchat", ignoreCase = true) }?.url
        ?: "",
    shortLink = this.shortLink ?: "",
    videoStreamUrl = this.videoStreamUrl ?: "",
    isPrivate = this.privacyMode,
    customOrder = this.customOrder?.toIntOrNull() ?: 0,
    roles = listOf()
)

/**
 * Uses the same field mapping as toPerson, but has no customOrder or roles. A null
 * registrationRequired becomes false, and null optIns become OptIns(false, false).
 */
fun NetworkUser.toUser() = User(
    id = this.id ?: "",
    username = this.username,
    name = this.name ?: "",
    firstName = this.firstName ?: "",
    lastName = this.lastName ?: "",
    email = this.email ?: "",
    company = this.company ?: "",
    position = this.position ?: "",
    level = this.level ?: "",
    location = this.location ?: "",
    booth = this.booth ?: "",
    about = this.about ?: "",
    url = this.url ?: "",
    avatarUrl = this.avatar ?: "",
    facebookUrl = this.socialUrls.firstOrNull { it.service.equals("Facebook", ignoreCase = true) }?.url
        ?: "",
    twitterUrl = this.socialUrls.firstOrNull { it.service.equals("Twitter", ignoreCase = true) }?.url
        ?: "",
    linkedinUrl = this.socialUrls.firstOrNull { it.service.equals("LinkedIn", ignoreCase = true) }?.url
        ?: "",
    instagramUrl = this.socialUrls.firstOrNull { it.service.equals("Instagram", ignoreCase = true) }?.url
        ?: "",
    snapchatUrl = this.socialUrls.firstOrNull { it.service.equals("Snapchat", ignoreCase = true) }?.url
        ?: "",
    shortLink = this.shortLink ?: "",
    videoStreamUrl = this.videoStreamUrl ?: "",
    isPrivate = this.privacyMode,
    registrationRequired = this.registrationRequired ?: false,
    optIns = this.optIns?.toOptIns() ?: OptIns(false, false)
)

/**
 * Copies every Person field except roles, so dbPersonToPerson can only restore roles as an empty
 * list.
 */
fun Person.toDbPerson() = DbPerson(
    id = id,
    username = username,
    name = name,
    firstName = firstName,
    lastName = lastName,
    email = email,
    company = company,
    position = position,
    level = level,
    location = location,
    booth = booth,
    about = about,
    url = url,
    avatarUrl = avatarUrl,
    facebookUrl = facebookUrl,
    twitterUrl = twitterUrl,
    linkedinUrl = linkedinUrl,
    instagramUrl = instagramUrl,
    snapchatUrl = snapchatUrl,
    shortLink = shortLink,
    videoStreamUrl = videoStreamUrl,
    isPrivate = isPrivate,
    customOrder = customOrder
)

/**
 * Rebuilds a Person from stored columns one by one. id must be present, and every other null
 * column falls back to "", false or 0.
 */
fun dbPersonToPerson(
    id: String,
    username: String?,
    name: String?,
    firstName: String?,
    lastName: String?,
    email: String?,
    company: String?,
    position: String?,
    level: String?,
    location: String?,
    booth: String?,
    about: String?,
    url: String?,
    avatarUrl: String?,
    facebookUrl: String?,
    twitterUrl: String?,
    linkedinUrl: String?,
    instagramUrl: String?,
    snapchatUrl: String?,
    shortLink: String?,
    videoStreamUrl: String?,
    isPrivate: Boolean?,
    customOrder: Int?
) = Person(
    id = id,
    username = username ?: "",
    name = name ?: "",
    firstName = firstName ?: "",
    lastName = lastName ?: "",
    email = email ?: "",
    company = company ?: "",
    position = position ?: "",
    level = level ?: "",
    location = location ?: "",
    booth = booth ?: "",
    about = about ?: "",
    url = url ?: "",
    avatarUrl = avatarUrl ?: "",
    facebookUrl = facebookUrl ?: "",
    twitterUrl = twitterUrl ?: "",
    linkedinUrl = linkedinUrl ?: "",
    instagramUrl = instagramUrl ?: "",
    snapchatUrl = snapchatUrl ?: "",
    shortLink = shortLink ?: "",
    videoStreamUrl = videoStreamUrl ?: "",
    isPrivate = isPrivate ?: false,
    customOrder = customOrder ?: 0,
    roles = listOf()
)

/**
 * Only this Completable variant has defaultMessage, which is used when message is blank and the
 * error has no usable message of its own.
 */
fun Completable.transformErrorToMessage(
    message: String = "",
    defaultMessage: String = "",
    transformNoConnectionErrors: Boolean = false
) = this.onErrorResumeNext {
    // By default a connection error is re-emitted as is, so subscribers can still detect it by
    // type.
    if (!transformNoConnectionErrors && it is NoConnectionNetworkError) {
        Completable.error(it)
    } else {
        // The message is chosen in this order: a non-blank message, then the error's own message,
        // then defaultMessage. For example, message="" with an error saying "timeout" gives
        // "timeout".
        val errorMessage = if (message.isNotBlank()) message else {
            it?.message.let { errorMessage ->
                if (errorMessage.isNullOrBlank()) defaultMessage else errorMessage
            }
        }

        // The new Throwable keeps the original error as its cause.
        Completable.error(Throwable(errorMessage, it))
    }
}

fun <T> Single<T>.transformErrorToMessage(
    message: String,
    transformNoConnectionErrors: Boolean = false
) = this.onErrorResumeNext { error: Throwable ->
    if (!transformNoConnectionErrors && error is NoConnectionNetworkError) {
        Single.error(error)
    } else {
        // Unlike the Completable variant, message is used even when blank, and the original
        // error's text never replaces it.
        Single.error(Throwable(message, error))
    }
}

fun <T> Observable<T>.transformErrorToMessage(
    message: String,
    transformNoConnectionErrors: Boolean = false
) = this.onErrorResumeNext { error: Throwable ->
    if (!transformNoConnectionErrors && error is NoConnectionNetworkError) {
        Observable.error(error)
    } else {
        Observable.error(Throwable(message, error))
    }
}

/**
 * Used only by toUser.
 */
private fun NetworkOptIn.toOptIns() = OptIns(
    emailNotifications = this.emailNotifications,
    individualEmails = this.individualEmails
)
