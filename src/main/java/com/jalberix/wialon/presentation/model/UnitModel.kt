/*
 * Presentation models for units and groups. The Parcelize plugin makes UnitModel parcelable so it
 * can go into a Bundle. GroupModel's position-free units live in a child list that callers fill.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcelable
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import java.util.TimeZone
import kotlinx.android.parcel.Parcelize

/**
 * A unit as the screens show it. Times in ms: its last message and the server's clock when the
 * unit was read; state is a data Event's STATE_TRIP or STATE_PARKING.
 */
@Parcelize
class UnitModel(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    var position: PositionModel?,
    val hasCommands: Boolean,
    val hasReportTemplates: Boolean,
    val messageTime: Long?,
    val serverTime: Long,
    val state: Int?,
    val ignition: Boolean?,
    val isOnline: Boolean,
    val serverTimeZone: TimeZone?,
    /** The unit's cameras, null for a unit without. */
    val videoSettings: VideoSettingsPresentation? = null
) : Parcelable

/**
 * A group with its units (child).
 */
class GroupModel(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val unitIds: MutableList<Long>,
    val hasCommands: Boolean,
    val hasReportTemplates: Boolean
) {
    /**
     * Starts empty and is filled by callers. Nothing here keeps child in step with unitIds.
     */
    val child = mutableListOf<UnitModel>()
}
