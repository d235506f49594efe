package com.ixroro.models.event

import android.os.Parcel
import android.os.Parcelable
import com.ixroro.models.Thumbnail
import java.util.Locale

/**
 * The item representing an event in search results.
 *
 * @property id event ID.
 * @property baseUrl the base URL of the event.
 * @property title event title or name.
 * @property start event start date.
 * @property end event end date.
 * @property dateRange localized event date range.
 * @property locale [Locale] of the event.
 * @property timeZone time zone ID of the event.
 * @property eventPrivacy event's [EventPrivacy] information.
 * @property group event's group name.
 * @property thumbnails list with event's [Thumbnail]s.
 * @property displayTime localized time range shown in event discovery.
 */
data class EventSearchItem(
    val id: String,
    val baseUrl: String,
    val title: String,
    val start: Long,
    val end: Long,
    val dateRange: String,
    val locale: Locale,
    val timeZone: String,
    val eventPrivacy: EventPrivacy,
    val group: String,
    val thumbnails: List<Thumbnail>,
    val displayTime: String = "",
) : Parcelable {
    /**
     * Field order here must match createFromParcel exactly. The parcel stores no field names, so
     * reordering either side misreads every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(baseUrl)
        out.writeString(title)
        out.writeLong(start)
        out.writeLong(end)
        out.writeString(dateRange)
        out.writeSerializable(locale)
        out.writeString(timeZone)
        // Written inline rather than through writeParcelable, so no class name precedes it. The
        // reader therefore calls EventPrivacy.CREATOR directly.
        eventPrivacy.writeToParcel(out, 0)
        out.writeString(group)
        // The count goes first so the reader can size List(n) and read exactly that many
        // thumbnails. An empty list writes only 0.
        out.writeInt(thumbnails.size)
        thumbnails.forEach {
            it.writeToParcel(out, 0)
        }
        out.writeString(displayTime)
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventSearchItem> {
            /**
             * Create an instance of [EventSearchItem] from the given [Parcel].
             */
            override fun createFromParcel(parcel: Parcel) = EventSearchItem(
                id = parcel.readString()!!,
                baseUrl = parcel.readString()!!,
                title = parcel.readString()!!,
                start = parcel.readLong(),
                end = parcel.readLong(),
                dateRange = parcel.readString()!!,
                locale = parcel.readSerializable() as Locale,
                timeZone = parcel.readString()!!,
                eventPrivacy = EventPrivacy.CREATOR.createFromParcel(parcel),
                group = parcel.readString()!!,
                thumbnails = List(parcel.readInt()) {
                    Thumbnail.CREATOR.createFromParcel(parcel)
                },
                displayTime = parcel.readString()!!,
            )

            /**
             * Create new array of [EventSearchItem] objects.
             */
            override fun newArray(size: Int): Array<EventSearchItem?> =
                arrayOfNulls(size)
        }
    }
}
