/*
 * Declares the playback full-screen view and presenter. The presenter loads the unit, follows the
 * playback position, saves the per-camera map toggle and saves a tagged interval. It answers with
 * unit updates, an error or a saved message.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.presentation.model.UnitModel

interface PlaybackFullScreenContract {
    interface ContractView : MvpView {
        fun onUpdateUnit(unitModel: UnitModel)

        fun showSavePlaybackError()

        fun showIntervalSavedMessage()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun subscribeToEvents(unitId: Long)

        fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int)

        fun getPositionForPlayback(time: Long)

        /**
         * The nullable times and duration pass through as given; the controller passes null for
         * them when the timeline has no segments.
         */
        fun saveInterval(unitId: Long, channelId: Int, tag: String, eventTime: Double?, startTime: Double?, duration: Int?)

        fun getUnit(unitId: Long)
    }
}
