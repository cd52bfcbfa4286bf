package com.jalberix.wialon.presentation.video.settings

import android.content.Context
import android.os.Parcelable
import com.jalberix.wialon.R
import kotlinx.android.parcel.Parcelize

/** A camera of a unit: its name (blank: not named), FLAG_* flags and whether the device has it. */
@Parcelize
class VideoSettingCameraPresentation(val id: Int, var name: String, var flags: Int, var isAvailable: Boolean) : Parcelable {

    /** The name, or "Cam <id>" for a camera not named. */
    fun getValidName(context: Context) = name.ifBlank { context.getString(R.string.cam) + " " + id }
}
