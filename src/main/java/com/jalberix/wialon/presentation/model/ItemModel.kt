/*
 * Writes and reads a notification target by hand. writeToParcel and createFromParcel must keep the
 * same field order (id, name, icon URL, the group flag as 1 or 0, then the unit ids as a long
 * array), or every later read shifts.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

/** A unit or a group (with its units) that a notification is for. */
data class ItemModel(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val isGroup: Boolean,
    val unitsIds: List<Long>
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeInt(if (isGroup) 1 else 0)
        parcel.writeLongArray(unitsIds.toLongArray())
    }

    companion object CREATOR : Parcelable.Creator<ItemModel> {
        /**
         * writeToParcel always writes the name and the id array as non-null values, so these !!
         * reads hold for parcels this class wrote.
         */
        override fun createFromParcel(parcel: Parcel) =
            ItemModel(parcel.readLong(), parcel.readString()!!, parcel.readString(), parcel.readInt() == 1, parcel.createLongArray()!!.toList())

        override fun newArray(size: Int): Array<ItemModel?> = arrayOfNulls(size)
    }
}
