/*
 * Models seat availability as a closed set of singleton objects, each carrying a lowercase name,
 * and makes every one of them Parcelable. Each object writes only the marker int 1 to a parcel,
 * and its Creator returns the same singleton for any nonzero marker or null when it reads 0, so no
 * state travels through the parcel. fromString turns incoming status text into an object, folding
 * both waitlist spellings into Waitlisted and sending anything else, including null, to Unknown.
 */
package com.ixroro.models

import android.os.Parcel
import android.os.Parcelable

/**
 * For Free, Filling, Limited, Waitlisted and Full, passing name to fromString returns the same
 * object, so the name round-trips.
 */
sealed class SeatStatus(val name: String) : Parcelable {

    object Free : SeatStatus("free") {
        @JvmField
        val CREATOR: Parcelable.Creator<Free> = Creator()

        override fun describeContents(): Int {
            return 0
        }
        /**
         * The object has no fields, so the single int only marks that a value was written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        class Creator : Parcelable.Creator<Free> {
            /**
             * Reads the marker from writeToParcel: the 1 written there returns Free, so identity
             * survives parceling, while a 0 yields null.
             */
            override fun createFromParcel(parcel: Parcel): Free? {
                return if (parcel.readInt() == 0) null else Free
            }

            /**
             * Returns an array of the requested size filled with nulls.
             */
            override fun newArray(size: Int): Array<Free?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcels exactly like Free: it writes marker 1 and gets the singleton back on any nonzero
     * read.
     */
    object Filling : SeatStatus("filling") {
        @JvmField
        val CREATOR: Parcelable.Creator<Filling> = Creator()

        override fun describeContents(): Int {
            return 0
        }
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        class Creator : Parcelable.Creator<Filling> {
            override fun createFromParcel(parcel: Parcel): Filling? {
                return if (parcel.readInt() == 0) null else Filling
            }

            override fun newArray(size: Int): Array<Filling?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcels exactly like Free: it writes marker 1 and gets the singleton back on any nonzero
     * read.
     */
    object Limited : SeatStatus("limited") {
        @JvmField
        val CREATOR: Parcelable.Creator<Limited> = Creator()

        override fun describeContents(): Int {
            return 0
        }
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        class Creator : Parcelable.Creator<Limited> {
            override fun createFromParcel(parcel: Parcel): Limited? {
                return if (parcel.readInt() == 0) null else Limited
            }

            override fun newArray(size: Int): Array<Limited?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reached through either "waitlist" or "waitlisted" in fromString, and it parcels like Free.
     */
    object Waitlisted : SeatStatus("waitlisted") {
        @JvmField
        val CREATOR: Parcelable.Creator<Waitlisted> = Creator()

        override fun describeContents(): Int {
            return 0
        }
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        class Creator : Parcelable.Creator<Waitlisted> {
            override fun createFromParcel(parcel: Parcel): Waitlisted? {
                return if (parcel.readInt() == 0) null else Waitlisted
            }

            override fun newArray(size: Int): Array<Waitlisted?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcels exactly like Free: it writes marker 1 and gets the singleton back on any nonzero
     * read.
     */
    object Full : SeatStatus("full") {
        @JvmField
        val CREATOR: Parcelable.Creator<Full> = Creator()

        override fun describeContents(): Int {
            return 0
        }
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        class Creator : Parcelable.Creator<Full> {
            override fun createFromParcel(parcel: Parcel): Full? {
                return if (parcel.readInt() == 0) null else Full
            }

            override fun newArray(size: Int): Array<Full?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The fallback for any text fromString does not recognize, including null. It parcels like the
     * other objects.
     */
    object Unknown : SeatStatus("") {
        @JvmField
        val CREATOR: Parcelable.Creator<Unknown> = Creator()

        override fun describeContents(): Int {
            return 0
        }
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
        class Creator : Parcelable.Creator<Unknown> {
            override fun createFromParcel(parcel: Parcel): Unknown? {
                return if (parcel.readInt() == 0) null else Unknown
            }

            override fun newArray(size: Int): Array<Unknown?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Matching is exact and case-sensitive. For example, "waitlist" and "waitlisted" both give
         * Waitlisted, while "Full" or " full" fall through to Unknown.
         */
        fun fromString(status: String?): SeatStatus = when (status) {
            "free" -> Free
            "filling" -> Filling
            "limited" -> Limited
            "waitlist" -> Waitlisted
            "waitlisted" -> Waitlisted
            "full" -> Full
            else -> Unknown
        }

        /**
         * These repeat the two waitlist spellings; the fromString branches use string literals
         * rather than these constants.
         */
        const val WAITLIST = "waitlist"
        const val WAITLISTED = "waitlisted"
    }
}
