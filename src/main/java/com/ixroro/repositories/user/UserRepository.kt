/*
 * Moves the signed-in user between the network and the local user table. fetchUser maps the API
 * result to a User, writes it with insertOrReplace, and only then emits the id, so a caller
 * holding that id can read the user straight back through getUser. updateUser reads the stored
 * row, merges into it and writes it back, and deleteUser drops the row; neither calls the server.
 * The two private mappers convert between User and the DbUser row: they flatten optIns into two
 * columns on the way in and turn null columns into empty strings or false on the way out.
 */
package com.ixroro.repositories.user

import com.ixroro.models.auth.User
import com.ixroro.models.user.OptIns
import com.ixroro.network.user.UserApi
import com.ixroro.persistence.DbUser
import com.ixroro.persistence.UserQueries
import com.ixroro.repositories.utils.toUser
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

/**
 * The signed-in user: fetched from the event host, kept in DbUser.
 */
class UserRepository @Inject constructor(
    private val userApi: UserApi,
    private val userQueries: UserQueries
) {

    /**
     * Stores the user of the account token and emits its id. The token itself travels through
     * AuthTokenInterceptor, which reads the same stored value.
     */
    fun fetchUser(@Suppress("UNUSED_PARAMETER") accountToken: String): Single<String> =
        userApi.fetchUser()
            .map { it.result.toUser() }
            .flatMap { user ->
                Completable.fromCallable { userQueries.insertOrReplace(user.toDbUser()) }
                    .toSingle { user.id }
            }

    /**
     * Fails when no user with this id is stored.
     */
    fun getUser(userId: String): Single<User> =
        Single.fromCallable { userQueries.get(userId).executeAsOne().toUser() }

    /**
     * Local only: the server is updated through ProfileRepository.
     */
    fun updateUser(data: UserUpdateData): Completable =
        Completable.fromCallable {
            // executeAsOne throws when no row has routeUserId, so the Completable fails and
            // nothing is written.
            val user = userQueries.get(data.routeUserId).executeAsOne()
            // Each null field in data keeps the stored value, so null cannot clear a field, only
            // leave it alone: booth = null keeps a stored "B12", while booth = "" replaces it with
            // an empty string. address is written to the location column. id and
            // registrationRequired are never changed here, and fromCallable runs the read and the
            // write only when the Completable is subscribed.
            userQueries.insertOrReplace(
                user.copy(
                    username = data.username ?: user.username,
                    name = data.name ?: user.name,
                    firstName = data.firstname ?: user.firstName,
                    lastName = data.lastname ?: user.lastName,
                    email = data.email ?: user.email,
                    company = data.company ?: user.company,
                    position = data.position ?: user.position,
                    level = data.level ?: user.level,
                    location = data.address ?: user.location,
                    booth = data.booth ?: user.booth,
                    about = data.about ?: user.about,
                    url = data.url ?: user.url,
                    avatarUrl = data.avatarUrl ?: user.avatarUrl,
                    facebookUrl = data.facebookUrl ?: user.facebookUrl,
                    twitterUrl = data.twitterUrl ?: user.twitterUrl,
                    linkedinUrl = data.linkedinUrl ?: user.linkedinUrl,
                    instagramUrl = data.instagramUrl ?: user.instagramUrl,
                    snapchatUrl = data.snapchatUrl ?: user.snapchatUrl,
                    shortLink = data.shortLink ?: user.shortLink,
                    videoStreamUrl = data.videoStreamUrl ?: user.videoStreamUrl,
                    isPrivate = data.isPrivateModeEnabled ?: user.isPrivate,
                    emailNotificationsEnabled = data.optInForEmail ?: user.emailNotificationsEnabled,
                    individualEmailsEnabled = data.optInForIndividualEmails ?: user.individualEmailsEnabled
                )
            )
        }

    /**
     * Local only: removes the stored user, not the account.
     */
    fun deleteUser(userId: String): Completable =
        Completable.fromCallable { userQueries.deleteForId(userId) }

    /**
     * Copies every User field, so insertOrReplace rewrites the whole row for that id; the two
     * optIns flags become separate columns.
     */
    private fun User.toDbUser() = DbUser(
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
        emailNotificationsEnabled = optIns.emailNotifications,
        individualEmailsEnabled = optIns.individualEmails,
        registrationRequired = registrationRequired
    )

    /**
     * Any null column reads back as an empty string or false, so callers never see null, and a
     * stored null cannot be told apart from a stored empty value or false.
     */
    private fun DbUser.toUser() = User(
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
        registrationRequired = registrationRequired ?: false,
        optIns = OptIns(
            emailNotifications = emailNotificationsEnabled ?: false,
            individualEmails = individualEmailsEnabled ?: false
        )
    )
}
