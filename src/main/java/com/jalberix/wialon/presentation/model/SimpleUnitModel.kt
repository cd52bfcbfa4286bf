/*
 * Makes a light unit summary of id, name and optional icon URL, which can be Parcelable. create
 * copies these three fields out of a UnitModel, and the Parcel round trip writes and reads them as
 * a long and two strings in that order.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

class SimpleUnitModel(
    val id: Long,
    val name: String,
    val iconUrl: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
    }

    companion object CREATOR : Parcelable.Creator<SimpleUnitModel> {
        /**
         * Takes only id, name and iconUrl from the given unit and ignores anything else it holds.
         */
        fun create(unit: UnitModel): SimpleUnitModel {
            return SimpleUnitModel(
                unit.id,
                unit.name,
                unit.iconUrl
            )
        }

        override fun createFromParcel(parcel: Parcel): SimpleUnitModel {
            return SimpleUnitModel(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SimpleUnitModel?> {
            return arrayOfNulls(size)
        }
    }

}
