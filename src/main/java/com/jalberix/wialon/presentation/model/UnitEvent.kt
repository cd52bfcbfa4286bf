/*
 * Parcelable event of a unit, made of its id and an optional type string.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class UnitEvent(
    var unitId: Long,
    var type: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeLong(unitId)
        // type may be null; writeString accepts null and createFromParcel gets it back as null
        // without a separate marker.
        parcel.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<UnitEvent> {
        override fun createFromParcel(parcel: Parcel): UnitEvent {
            return UnitEvent(
                parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UnitEvent?> {
            return arrayOfNulls(size)
        }
    }
}
