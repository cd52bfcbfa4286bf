/*
 * Backs the video file preview screen by reading and saving camera visibility settings keyed by
 * unit id and file timestamp, and by turning a playback time into the unit's recorded position for
 * the view. getVisibilitySettings starts listening to the unit's location and initialises the view
 * only after a successful event, and only when a unit is available. preparePositions asks for the
 * unit's locations over a time span, and getPositionForFiles then looks up a position for one
 * time. Analytics events and fullscreen navigation are passed straight to their collaborators.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.GetPositionForPlayback
import com.jalberix.wialon.domain.interactor.video.GetVideoFilesCameraVisibilitySettings
import com.jalberix.wialon.domain.interactor.video.ListenUnitLocation
import com.jalberix.wialon.domain.interactor.video.LoadUnitLocations
import com.jalberix.wialon.domain.interactor.video.SaveVideoFilesVisibilitySettings
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel

import javax.inject.Inject

class VideoFilesPreviewPresenter @Inject constructor(
    private var getVideoUnitForMap: GetVideoUnitForMap,
    private val subscriber: EventSubscriber,
    private val navigator: AppNavigator,
    private val loadUnitLocations: LoadUnitLocations,
    private val getPositionForFiles: GetPositionForPlayback,
    private val saveVideoFilesVisibilitySettings: SaveVideoFilesVisibilitySettings,
    private val getVideoFilesCameraVisibilitySettings: GetVideoFilesCameraVisibilitySettings,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val listenUnitLocation: ListenUnitLocation
) : BaseMvpPresenter<VideoFilesPreviewContract.ContractView>(subscriber),
    VideoFilesPreviewContract.Presenter {

    override fun getVisibilitySettings(unitId: Long, fileTimestamp: String, restore: Boolean) {
        // The settings are read once, before the listener starts, so every successful callback
        // passes this same object to initViews.
        val settings =
            getVideoFilesCameraVisibilitySettings.getSettings(unitId, fileTimestamp)
        listenUnitLocation.params(unitId, true).execute {
            // Failures are ignored, so the view stays uninitialised if the location listener
            // reports only errors.
            it.either({ }) {
                val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
                ifViewAttached { view -> if (unit != null) view.initViews(settings, restore) }
            }
        }
    }

    override fun saveVisibilitySettings(
        unitId: Long,
        fileTimestamp: String,
        settings: UnitStreamsSettings
    ) {
        // Writes under the same unit id and timestamp key that getVisibilitySettings reads.
        saveVideoFilesVisibilitySettings.saveSettings(unitId, fileTimestamp, settings)
    }

    override fun showFullscreen(
        videoFilesModel: VideoFilesModel,
        unit: UnitModel,
        isMapVisible: Boolean,
        progress: Int,
        isStopped: Boolean
    ) {
        // Passes the current playback progress, stopped flag and map visibility along so the
        // fullscreen screen can take over the playback state.
        navigator.showVideoFilesFullScreen(videoFilesModel, unit, isMapVisible, progress, isStopped)
    }

    override fun preparePositions(unitId: Long, startTime: Long, endTime: Long) {
        // The result is not used here and the callback is empty.
        loadUnitLocations.params(unitId, startTime, endTime).execute { }
    }

    override fun getPositionForFiles(time: Long) {
        // Requires getVideoUnitForMap to return a unit, because the !! throws NullPointerException
        // on null.
        val unit = getVideoUnitForMap.getVideoUnitForMap()!!.toPresentation()
        // Replaces the position with the one found for this time, and the view is only updated
        // when a position exists, so a miss leaves the view showing its previous unit.
        unit.position = getPositionForFiles.withTime(time)?.toPresentation()
        if (unit.position != null) {
            ifViewAttached { view ->
                view.onUpdateUnit(unit)
            }
        }
    }

    override fun postAnalyticsEvent(name: String) {
        // The event is sent without waiting for a result.
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }
    }
}
