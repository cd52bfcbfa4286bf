/*
 * Makes a profile field with an optional numeric id, a name and a value Parcelable. The id is
 * written before the two strings with a presence marker, and createFromParcel reads the marker
 * first to decide whether an id int follows.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileFieldModel(
    var id: Int? = null,
    var name: String? = null,
    var value: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        // a present id is written as 1 followed by the id; a missing one as a single 0
        parcel.writeInt(if (id != null) {
            // This call runs inside the argument of the outer writeInt, so the marker lands first
            // and the id second: id 7 gives 1, 7.
            parcel.writeInt(1)
            id!!
        } else 0)
        parcel.writeString(name)
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<ProfileFieldModel> {
        override fun createFromParcel(parcel: Parcel): ProfileFieldModel {
            // A nonzero marker means the next int is the id. Name and value may be null and are
            // read back as null.
            return ProfileFieldModel(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ProfileFieldModel?> {
            return arrayOfNulls(size)
        }
    }
}
