/*
 * Declares the playback screen's view and presenter. The presenter fetches the server time, loads
 * a camera's recording timeline for an interval, and opens the pickers, the camera selector and
 * full screen. It reports back through the loader, button and result callbacks. The view state
 * restores nothing.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import java.util.Calendar
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

interface PlaybackContract {
    interface ContractView : BaseMvpView {
        fun setServerTime(time: ServerTime)

        fun enableExecuteButton(isEnable: Boolean)

        fun showLoader(isNeedToShow: Boolean)

        fun playBackError()

        fun playBackOk(videoTimeline: VideoTimelineDomain)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getServerTime()

        /**
         * The interval bounds are in milliseconds.
         */
        fun loadPlayback(unit: UnitModel, intervalFromInMs: Long, intervalToInMs: Long, selectedId: Int)

        fun showFullscreen(videoTimelineDomain: VideoTimelineDomain, unitId: Long, channelId: Int, cameraName: String)

        fun showCameraSelectorDialog(videoSettings: VideoSettingsPresentation, selectedId: Int, playbackController: PlaybackController)

        fun showDatePicker(dateAndTime: Calendar, maxTime: Long?, playbackController: PlaybackController)

        fun showTimePicker(dateAndTime: Calendar, from: Boolean, minTime: Long?, maxTime: Long?, playbackController: PlaybackController)

        /**
         * Abandons a playback load that is in progress.
         */
        fun abortRequest()
    }
}

class PlaybackState : ViewState<PlaybackContract.ContractView> {
    /**
     * Nothing is restored after recreation.
     */
    override fun apply(view: PlaybackContract.ContractView, retained: Boolean) {}
}

/** A timeline with no recorded stretch is empty. */
@OptIn(ExperimentalContracts::class)
fun VideoTimelineDomain?.isNullOrEmpty(): Boolean {
    // Lets the compiler smart-cast the receiver to non-null after a false result, so callers can
    // read timelineSegments without a null check.
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    // A timeline whose segment list has zero entries counts as empty even though the timeline
    // itself exists.
    return this == null || timelineSegments.isEmpty()
}
