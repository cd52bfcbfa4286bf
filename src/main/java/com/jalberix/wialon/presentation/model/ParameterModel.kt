/*
 * Holds a named value with a timestamp and makes it Parcelable. It writes name, value and time in
 * that order, and the CREATOR reads them back in the same order.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

class ParameterModel(
    val name: String,
    val value: String,
    val time: Long

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeLong(time)
    }

    companion object CREATOR : Parcelable.Creator<ParameterModel> {
        /**
         * Both strings come back through !!, so a parcel holding a null string in either slot
         * throws a NullPointerException instead of building a model with a null field.
         */
        override fun createFromParcel(parcel: Parcel): ParameterModel {
            return ParameterModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ParameterModel?> {
            return arrayOfNulls(size)
        }
    }

}
