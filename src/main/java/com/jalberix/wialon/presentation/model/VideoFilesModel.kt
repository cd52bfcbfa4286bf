/*
 * The Parcelize plugin makes VideoFilesModel parcelable so a chosen file can be passed on.
 * VideoFilesItem wraps it as a list row with a mutable selection flag that starts false.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcelable
import java.util.TimeZone
import kotlinx.android.parcel.Parcelize

/** A video file to play: its link, its camera, its start and length (s). */
@Parcelize
class VideoFilesModel(val url: String, val channel: Int, val eventTime: Long, val duration: Long) : Parcelable

/** A row of the video files list: type is its tag. */
class VideoFilesItem(
    val name: String,
    val type: String,
    val eventTime: Long,
    val timeZone: TimeZone?,
    val model: VideoFilesModel
) {
    var isSelected = false
}
