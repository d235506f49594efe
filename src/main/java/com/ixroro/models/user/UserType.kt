/*
 * Models seven fixed user categories as singleton objects, each with a plural display label and a
 * lowercase role string. The companion maps a role string back to a category and chooses how
 * Person lists in that category are sorted. Each object parcels as the single int 1, so
 * unparceling returns the same singleton and `is` and `==` checks still hold after the value
 * passes through a Bundle or Intent.
 */
package com.ixroro.models.user

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

sealed class UserType(val display: String, val role: String) : Parcelable {

    /**
     * Lowercased in the device's default locale and computed once per object, e.g. "Speakers"
     * becomes "speakers".
     */
    val mapKey = display.lowercase(Locale.getDefault())

    object Speaker : UserType("Speakers", "speaker") {
        // @JvmField makes CREATOR a static field on the object's class, where Android's Parcelable
        // lookup expects it; the other six objects repeat this pattern.
        @JvmField
        val CREATOR: Parcelable.Creator<Speaker?> = object : Parcelable.Creator<Speaker?> {
            override fun createFromParcel(parcel: Parcel): Speaker? =
                if (parcel.readInt() != 0) Speaker else null

            override fun newArray(size: Int): Array<Speaker?> = arrayOfNulls(size)
        }
        override fun describeContents() = 0
        // Only a marker is written, because the object has no state of its own to restore.
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(1) }
    }
    object Attendee : UserType("Attendees", "goer") {
        @JvmField
        val CREATOR: Parcelable.Creator<Attendee?> = object : Parcelable.Creator<Attendee?> {
            override fun createFromParcel(parcel: Parcel): Attendee? =
                if (parcel.readInt() != 0) Attendee else null

            override fun newArray(size: Int): Array<Attendee?> = arrayOfNulls(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(1) }
    }
    object Artist : UserType("Artists", "artist") {
        @JvmField
        val CREATOR: Parcelable.Creator<Artist?> = object : Parcelable.Creator<Artist?> {
            override fun createFromParcel(parcel: Parcel): Artist? =
                if (parcel.readInt() != 0) Artist else null

            override fun newArray(size: Int): Array<Artist?> = arrayOfNulls(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(1) }
    }
    object Volunteer : UserType("Volunteers", "volunteer") {
        @JvmField
        val CREATOR: Parcelable.Creator<Volunteer?> = object : Parcelable.Creator<Volunteer?> {
            override fun createFromParcel(parcel: Parcel): Volunteer? =
                if (parcel.readInt() != 0) Volunteer else null

            override fun newArray(size: Int): Array<Volunteer?> = arrayOfNulls(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(1) }
    }
    object Sponsor : UserType("Sponsors", "sponsor") {
        @JvmField
        val CREATOR: Parcelable.Creator<Sponsor?> = object : Parcelable.Creator<Sponsor?> {
            override fun createFromParcel(parcel: Parcel): Sponsor? =
                if (parcel.readInt() != 0) Sponsor else null

            override fun newArray(size: Int): Array<Sponsor?> = arrayOfNulls(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(1) }
    }
    object Exhibitor : UserType("Exhibitors", "exhibitor") {
        @JvmField
        val CREATOR: Parcelable.Creator<Exhibitor?> = object : Parcelable.Creator<Exhibitor?> {
            override fun createFromParcel(parcel: Parcel): Exhibitor? =
                if (parcel.readInt() != 0) Exhibitor else null

            override fun newArray(size: Int): Array<Exhibitor?> = arrayOfNulls(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(1) }
    }
    /**
     * The role here is "admin", not "moderator", so fromRole maps "admin" to Moderator.
     */
    object Moderator : UserType("Moderators", "admin") {
        @JvmField
        val CREATOR: Parcelable.Creator<Moderator?> = object : Parcelable.Creator<Moderator?> {
            override fun createFromParcel(parcel: Parcel): Moderator? =
                if (parcel.readInt() != 0) Moderator else null

            override fun newArray(size: Int): Array<Moderator?> = arrayOfNulls(size)
        }
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) { parcel.writeInt(1) }
    }

    companion object {
        /**
         * Matching ignores case because the input is lowercased first, e.g. "ADMIN" gives
         * Moderator. A null, any unknown string, and "goer" all fall through to Attendee, so this
         * never throws or returns null.
         */
        fun fromRole(role: String?): UserType = when (role?.lowercase(Locale.getDefault())) {
            Speaker.role -> Speaker
            Volunteer.role -> Volunteer
            Artist.role -> Artist
            Sponsor.role -> Sponsor
            Exhibitor.role -> Exhibitor
            Moderator.role -> Moderator
            else -> Attendee
        }


        /**
         * Keys are compared in order and a later key only breaks ties, e.g. "ann Lee" sorts before
         * "Ann Zhu" because the first names tie and "lee" comes before "zhu".
         */
        private val firstNameComparator = compareBy<Person>(
            { it.firstName.lowercase(Locale.getDefault()) },
            { it.lastName.lowercase(Locale.getDefault()) },
            { it.username.lowercase(Locale.getDefault()) }
        )
        private val lastNameComparator = compareBy<Person>(
            { it.lastName.lowercase(Locale.getDefault()) },
            { it.firstName.lowercase(Locale.getDefault()) },
            { it.username.lowercase(Locale.getDefault()) }
        )

        /**
         * Only Speaker lists are ordered by last name; every other category, Attendee included,
         * uses the first-name order.
         */
        fun getComparator(userType: UserType): Comparator<Person> = when (userType) {
            is Speaker -> lastNameComparator
            is Attendee -> firstNameComparator
            // used for Sponsor, Artist, Moderator, Exhibitor, Volunteer
            else -> firstNameComparator
        }
    }
}
