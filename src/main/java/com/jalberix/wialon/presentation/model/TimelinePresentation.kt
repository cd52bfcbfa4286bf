/*
 * Parcelable pair of start and end times, written and read as two longs.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class TimelinePresentation(val start_time: Long, val end_time: Long) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeLong(start_time)
        parcel.writeLong(end_time)
    }

    companion object CREATOR : Parcelable.Creator<TimelinePresentation> {
        /**
         * start_time is read first and end_time second, matching the write order. Swapping them
         * would invert the range.
         */
        override fun createFromParcel(parcel: Parcel): TimelinePresentation {
            return TimelinePresentation(
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<TimelinePresentation?> {
            return arrayOfNulls(size)
        }
    }
}
