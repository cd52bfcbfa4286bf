/*
 * Keeps the full-screen live view's mini map in step with the unit and stores the map toggle in
 * the session's stream settings. No unit is sent until subscribeToEvents is called. After that,
 * each unit update event repeats the lookup and reaches the view only while it is attached.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

/**
 * The live stream's mini map follows the video unit; the map toggle is kept per camera.
 */
class StreamingFullScreenPresenter @Inject constructor(
    private val getVideoUnitForMap: GetVideoUnitForMap,
    private val sessionLocal: SessionLocal,
    subscriber: EventSubscriber
) : BaseMvpPresenter<StreamingFullScreenContract.ContractView>(subscriber), StreamingFullScreenContract.Presenter {

    override fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int) {
        // If the unit has no saved stream settings, nothing is saved.
        val streamSettings = sessionLocal.getUnitStreamsSettings(unitId) ?: return
        // A channel id missing from the list leaves the settings as they were, but they are still
        // saved back.
        streamSettings.camerasList.firstOrNull { it.id == channelId }?.isMapOnFullScreenVisible = isMapVisible
        sessionLocal.saveUnitStreamsSettings(unitId, streamSettings)
    }

    override fun subscribeToEvents(unitId: Long) {
        showUnit(unitId)
        subscribe(Event.UNIT_UPDATE) { showUnit(unitId) }
    }

    private fun showUnit(unitId: Long) {
        // Only the video unit whose id matches is shown. Any other unit, or none, is ignored
        // without clearing the view.
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.takeIf { it.id == unitId }?.toPresentation() ?: return
        ifViewAttached { it.onUpdateUnit(unit) }
    }
}
