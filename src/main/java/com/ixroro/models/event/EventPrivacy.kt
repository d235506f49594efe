/*
 * Seven privacy flags, all false by default, that can be passed in an Intent or Bundle as a
 * Parcelable.
 */
package com.ixroro.models.event

import android.os.Parcel
import android.os.Parcelable

data class EventPrivacy(
    val showAttendees: Boolean = false,
    val isPrivateEvent: Boolean = false,
    val requiresLogin: Boolean = false,
    val showFilesWhenAuthenticated: Boolean = false,
    val requiresPasswall: Boolean = false,
    val freezeSchedule: Boolean = false,
    val allowSignUp: Boolean = false,
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The flags go in as one array in constructor order, which createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A new flag must go into this array and into createFromParcel at the same index;
        // otherwise every later flag reads back shifted.
        parcel.writeBooleanArray(
            booleanArrayOf(
                showAttendees, isPrivateEvent, requiresLogin, showFilesWhenAuthenticated,
                requiresPasswall, freezeSchedule, allowSignUp
            )
        )
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up when it unparcels the class.
     */
    companion object CREATOR : Parcelable.Creator<EventPrivacy> {
        /**
         * Reads the flags back by index in constructor order, so it[4] is requiresPasswall.
         */
        override fun createFromParcel(parcel: Parcel): EventPrivacy =
            parcel.createBooleanArray()!!.let { EventPrivacy(it[0], it[1], it[2], it[3], it[4], it[5], it[6]) }

        /**
         * Entries of the new array start out null.
         */
        override fun newArray(size: Int): Array<EventPrivacy?> = arrayOfNulls(size)
    }
}
