/*
 * Lists the four kinds of report item and makes them Parcelable, writing each constant by its
 * name, not its numeric value.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable

enum class ItemType(val value: Int) : Parcelable {
    UNITS(0),
    GROUPS(1),
    GEOFENCES(2),
    GEOFENCES_GROUPS(3);

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }

    companion object CREATOR : Parcelable.Creator<ItemType> {
        override fun createFromParcel(parcel: Parcel): ItemType {
            // Reads back the name that writeToParcel wrote; a null string fails the !! and an
            // unknown name makes valueOf throw.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ItemType?> {
            return arrayOfNulls(size)
        }
    }
}
