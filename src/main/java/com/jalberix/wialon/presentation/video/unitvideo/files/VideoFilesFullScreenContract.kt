/*
 * Declares the contracts for the full-screen and preview screens of a video file. For each screen
 * the presenter looks up the unit's position at a time and the view moves it on the map. The
 * preview presenter also handles per-file map visibility, opening full screen and analytics
 * events.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel

interface VideoFilesFullScreenContract {
    interface ContractView : MvpView {
        fun onUpdateUnit(unitModel: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getPositionForVideo(time: Long)
    }
}

class VideoFilesFullScreenState : ViewState<VideoFilesFullScreenContract.ContractView> {
    /**
     * Nothing is restored when the view comes back.
     */
    override fun apply(view: VideoFilesFullScreenContract.ContractView, retained: Boolean) {}
}

interface VideoFilesPreviewContract {
    interface ContractView : MvpView {
        fun initViews(settings: UnitStreamsSettings?, restore: Boolean)

        fun onUpdateUnit(unit: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /**
         * The restore flag comes back in initViews.
         */
        fun getVisibilitySettings(unitId: Long, fileTimestamp: String, restore: Boolean)

        fun saveVisibilitySettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings)

        /**
         * progress is in seconds from the file's start.
         */
        fun showFullscreen(videoFilesModel: VideoFilesModel, unit: UnitModel, isMapVisible: Boolean, progress: Int, isStopped: Boolean)

        fun preparePositions(unitId: Long, startTime: Long, endTime: Long)

        fun getPositionForFiles(time: Long)

        fun postAnalyticsEvent(name: String)
    }
}
