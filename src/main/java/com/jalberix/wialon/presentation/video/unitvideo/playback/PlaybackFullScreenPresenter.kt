/*
 * Presenter for full-screen video playback. It loads the unit shown on the map, updates that
 * unit's position for a playback time, stores per-camera map visibility in the session's stream
 * settings, and saves playback intervals. Each saved interval also posts an analytics event
 * marking success or failure. Results reach the view only through ifViewAttached, so they are
 * dropped when no view is attached.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.GetPositionForPlayback
import com.jalberix.wialon.domain.interactor.video.SavePlayback
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class PlaybackFullScreenPresenter @Inject constructor(
    private var getVideoUnitForMap: GetVideoUnitForMap,
    private val sessionLocal: SessionLocal,
    private val subscriber: EventSubscriber,
    private val getPositionForPlayback: GetPositionForPlayback,
    private val savePlayback: SavePlayback,
    internal val analyticsPostEvent: AnalyticsPostEvent
)
    : BaseMvpPresenter<PlaybackFullScreenContract.ContractView>(subscriber), PlaybackFullScreenContract.Presenter {

    override fun subscribeToEvents(unitId: Long) {
    }

    override fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int) {
        val streamSettings = sessionLocal.getUnitStreamsSettings(unitId)
        // Only the first camera whose id equals channelId is changed. If no camera matches, the
        // settings are still saved back unchanged.
        streamSettings?.camerasList?.firstOrNull { it.id == channelId }?.isMapOnFullScreenVisible = isMapVisible
        if (streamSettings != null) {
            sessionLocal.saveUnitStreamsSettings(unitId, streamSettings)
        }
    }


    override fun getPositionForPlayback(time: Long) {
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
        unit?.position =
            getPositionForPlayback.withTime(time)?.toPresentation()
        // The view is updated only when both a map unit and a position for the given time exist.
        // If either lookup returns null, nothing is sent.
        if (unit?.position != null) {
            ifViewAttached { it.onUpdateUnit(unit) }
        }
    }

    override fun saveInterval(unitId: Long, channelId: Int, tag: String, eventTime: Double?, startTime: Double?, duration: Int?) {
        // If any of the three values is null, nothing is saved and neither a message nor an
        // analytics event is produced.
        if (startTime != null && duration != null && eventTime != null) {
            savePlayback.params(unitId, tag, channelId, eventTime, startTime, duration).execute {
                // The first branch handles failure and the second handles success. Each branch
                // shows its own view message and posts the same analytics event, with "false" or
                // "true" as the value.
                it.either(
                    { ifViewAttached { it.showSavePlaybackError() }
                        analyticsPostEvent.params(AnalyticsEvent("video_playback_save_file", "is_video_playback_file_saved", "false")).execute {}
                    },
                    { ifViewAttached { it.showIntervalSavedMessage() }
                        analyticsPostEvent.params(AnalyticsEvent("video_playback_save_file", "is_video_playback_file_saved", "true")).execute {}
                    })
            }
        }
    }

    override fun getUnit(unitId: Long) {
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
        // When no map unit is available, the attached view receives no callback.
        ifViewAttached {
            unit?.let { unit -> it.onUpdateUnit(unit) }
        }
    }
}
