/*
 * Plays one file in a VideoView beside a single-stretch VideoTimelineView. On attach, the
 * presenter reads the file's map setting (answering through initViews), prepares positions for the
 * file's span and logs a view event. Timeline steps request positions that onUpdateUnit puts on
 * the child map, and the end of a drag seeks the video. playPause keeps button, player and
 * timeline in step through isStopped.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_video_file_preview.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A video file played with its timeline and the unit on a mini map where it was then; the map's
 * toggle is kept for the file. It opens full screen where it is.
 */
class VideoFilesPreviewController : BaseController<VideoFilesPreviewContract.ContractView, VideoFilesPreviewContract.Presenter>,
    VideoFilesPreviewContract.ContractView {

    /** The file is not kept in args: a controller rebuilt from them has none to show. */
    private lateinit var model: VideoFilesModel
    private lateinit var unit: UnitModel
    /**
     * Map shown until the stored setting arrives.
     */
    private var isMapShown = true
    /**
     * False at first, so initViews starts playback.
     */
    private var isStopped = false
    private var map: BaseMapController? = null

    constructor(args: Bundle) : super(args)

    constructor(model: VideoFilesModel, unit: UnitModel) : super() {
        this.model = model
        this.unit = unit
    }

    /**
     * The per-file map setting is keyed by the event time's digits.
     */
    private val fileTimestamp get() = model.eventTime.toString()

    override fun createPresenter(): VideoFilesPreviewContract.Presenter = component.videoFilesPreviewPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_video_file_preview, container, false).apply {
            // Server zone when known, otherwise the device zone.
            val format = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault()).apply { unit.serverTimeZone?.let { timeZone = it } }
            // The camera is matched by channel; with none, the title begins with ", ".
            titleTextView.text = "${unit.videoSettings?.cameras?.find { it.id == model.channel }?.getValidName(context) ?: ""}, " +
                    format.format(Date(model.eventTime * 1000))
            // One stretch covers the whole file: event time 1000 and duration 60 give 1000–1060,
            // so progress 15 is time 1015.
            timelineView.setData(VideoTimelineDomain(model.eventTime, model.eventTime, model.eventTime + model.duration,
                listOf(TimelineSegmentDomain(model.eventTime, model.eventTime + model.duration))).apply { timeZone = unit.serverTimeZone })
            timelineView.setOnPlaybackStepListener { presenter.getPositionForFiles(it) }
            timelineView.setOnStopDragListener {
                // Timeline seconds to player ms: time 1015 on a file at 1000 seeks to 15000.
                videoView.seekTo(((it - model.eventTime) * 1000).toInt())
                // The touch down stopped the timeline, and it resumes only while playing.
                if (!isStopped) timelineView.startMoving()
            }
            timelineView.setOnTimelineFinishListener { playPause(this, true) }
            playButton.setOnClickListener { playPause(this, !isStopped) }
            mapButton.setOnClickListener {
                isMapShown = !isMapShown
                mapContainer.setVisible(isMapShown)
                presenter.saveVisibilitySettings(unit.id, fileTimestamp, UnitStreamsSettings(isMapShown))
            }
            fullScreenButton.setOnClickListener {
                // Playback here is paused before full screen opens at the current progress.
                playPause(this, true)
                presenter.postAnalyticsEvent("video_file_fullscreen")
                presenter.showFullscreen(model, unit, isMapShown, timelineView.getCurrentProgress(), isStopped)
            }
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.getVisibilitySettings(unit.id, fileTimestamp, false)
        // Positions for the file's span are prepared for later step lookups.
        presenter.preparePositions(unit.id, model.eventTime, model.eventTime + model.duration)
        presenter.postAnalyticsEvent("video_file_preview")
    }

    override fun onDetach(view: View) {
        // Stops the tick and the player while detached.
        view.timelineView.stopMoving()
        view.videoView.stopPlayback()
        super.onDetach(view)
    }

    override fun initViews(settings: UnitStreamsSettings?, restore: Boolean) {
        val view = view ?: return
        isMapShown = settings?.isMainMapVisible ?: true
        view.mapContainer.setVisible(isMapShown)
        val router = getChildRouter(view.mapContainer)
        // A map is put up only when the child router has no root.
        if (!router.hasRootController()) router.setRoot(RouterTransaction.with(BaseMapController(false).also { map = it }))
        view.videoView.setVideoURI(Uri.parse(model.url))
        // Progress in seconds becomes ms, which is 0 on first show.
        view.videoView.seekTo(view.timelineView.getCurrentProgress() * 1000)
        // Keeps the previous state: plays unless stopped.
        playPause(view, isStopped)
    }

    private fun playPause(view: View, stop: Boolean) {
        isStopped = stop
        // The button names the action it would take.
        view.playButton.setText(if (stop) R.string.video_play else R.string.video_pause)
        if (stop) {
            view.videoView.pause()
            view.timelineView.stopMoving()
        } else {
            view.videoView.start()
            view.timelineView.startMoving()
        }
    }

    override fun onUpdateUnit(unit: UnitModel) {
        val map = map ?: return
        // A null marker changes nothing.
        map.createUnitMarker(unit, true)?.let {
            map.updateUnitMarkers(listOf(it))
            map.centerOnUnitMarker(it, false)
        }
    }
}
