/*
 * Carries one position fix (coordinates, altitude, speed, course, satellite count, time and an
 * optional flag) across a Parcel. writeToParcel and CREATOR.createFromParcel must agree on the
 * exact field order, because the Parcel holds only raw values with no names.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

class PositionModel(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?

) : Parcelable {

    /**
     * Lists only coordinates, course, time and flag; altitude, speed and satellitesCount are left
     * out of the text.
     */
    override fun toString(): String {
        return "lat = $latitude, lng = $longitude, course = $course, time = $time, flag = $flag"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeDouble(altitude)
        parcel.writeInt(speed)
        parcel.writeInt(course)
        parcel.writeInt(satellitesCount)
        parcel.writeLong(time)
        // The nullable flag gets a presence marker: a fix with flag 5 writes 1 then 5, and a null
        // flag writes a lone 0 with no long after it.
        if (flag != null) {
            parcel.writeInt(1)
            parcel.writeLong(flag)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PositionModel> {
        override fun createFromParcel(parcel: Parcel): PositionModel {
            // Reads the seven fixed fields in write order, then the marker decides whether a long
            // follows; a nonzero marker reads the flag and zero yields null.
            return PositionModel(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<PositionModel?> {
            return arrayOfNulls(size)
        }
    }
}
