/*
 * Carries one sensor of a unit (ids, descriptive strings, flags, popup setting, position and
 * current value) across a Parcel. Each nullable Int or Boolean is preceded by a 0/1 presence
 * marker, while nullable strings go straight through writeString. createFromParcel must read every
 * slot in the same order, including the markers, or every later field shifts.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class SensorModel(
    var unitId: Long,
    var sensorId: Long,
    var name: String?,
    var type: String?,
    var description: String?,
    var metrics: String?,
    var sensorFlags: Int?,
    var parameter: String?,
    var appearInPopup: Boolean?,
    var position: Int?,
    var value: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeLong(unitId)
        parcel.writeLong(sensorId)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(description)
        parcel.writeString(metrics)

        // A present flags value takes two ints (1, then the flags) and a null takes one (0), so
        // the reader must test the marker before reading further.
        if (sensorFlags != null) {
            parcel.writeInt(1)
            parcel.writeInt(sensorFlags!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(parameter)

        // A present Boolean takes two ints: marker 1, then 1 for true or 0 for false. Null writes
        // only 0. So true becomes 1,1, false becomes 1,0, and null becomes 0.
        if (appearInPopup != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (appearInPopup!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (position != null) {
            parcel.writeInt(1)
            parcel.writeInt(position!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<SensorModel> {
        override fun createFromParcel(parcel: Parcel): SensorModel {
            // The read order matches writeToParcel: two longs, four strings, optional flags,
            // parameter, optional popup Boolean, optional position, value.
            return SensorModel(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The second int becomes a Boolean, and any nonzero value reads as true.
                    parcel.readInt() != 0
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else {
                    null
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SensorModel?> {
            return arrayOfNulls(size)
        }
    }
}
