/*
 * getPositionForVideo maps the current video unit, swaps in its recorded position at the given
 * time, and hands it to the view. It returns silently when either the unit or the position is
 * missing.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.GetPositionForPlayback
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

/** The video unit where it was at a time of the file (s), for the mini map. */
class VideoFilesFullScreenPresenter @Inject constructor(
    private val getVideoUnitForMap: GetVideoUnitForMap,
    private val getPositionForPlayback: GetPositionForPlayback
) : MvpBasePresenter<VideoFilesFullScreenContract.ContractView>(), VideoFilesFullScreenContract.Presenter {

    override fun getPositionForVideo(time: Long) {
        val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation() ?: return
        unit.position = getPositionForPlayback.withTime(time)?.toPresentation() ?: return
        ifViewAttached { it.onUpdateUnit(unit) }
    }
}
