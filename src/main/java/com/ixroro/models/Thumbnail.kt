/*
 * Describes one thumbnail image by size label, url, height and width, and makes it Parcelable by
 * writing the four fields in a fixed order that CREATOR reads back in the same order.
 */
package com.ixroro.models

import android.os.Parcel
import android.os.Parcelable

data class Thumbnail(
        val size: String,
        val url: String,
        val height: Int,
        val width: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order must match the reads in createFromParcel; swapping size and url on one side
     * alone would silently exchange their values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(size)
            writeString(url)
            writeInt(height)
            writeInt(width)
        }
    }

    companion object CREATOR : Parcelable.Creator<Thumbnail> {
        override fun createFromParcel(parcel: Parcel): Thumbnail {
            return with(parcel) {
                // The !! asserts both strings are non-null, so a parcel holding a null string
                // throws a NullPointerException here.
                Thumbnail(
                        size = readString()!!,
                        url = readString()!!,
                        height = readInt(),
                        width = readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<Thumbnail?> {
            return arrayOfNulls(size)
        }
    }
}
