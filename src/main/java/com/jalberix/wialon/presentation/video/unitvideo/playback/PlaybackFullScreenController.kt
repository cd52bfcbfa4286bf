/*
 * Plays a camera's recording from a timeline position and shows the unit on a child map
 * controller. The timeline view drives everything: its current progress sets the start time on
 * attach, and dragging restarts the stream at the new time. Each timeline step asks the presenter
 * for the unit's position at that time, and reaching the end stops the stream. play always stops
 * both the timeline and the stream before asking the device for a link, so only one stream runs.
 * Saving pushes a tag chooser whose choice returns to tagChosen, and the map button toggles the
 * map and stores the choice per camera.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.video.unitvideo.playback.save.PlaybackTagChooseController
import kotlinx.android.synthetic.main.controller_playback_fullscreen.view.*

/**
 * A camera's recordings of a window: the video from the timeline's cursor, the unit on a mini map
 * where it was then; the recorded stretch under the cursor can be saved as a file with a tag.
 */
class PlaybackFullScreenController : BaseController<PlaybackFullScreenContract.ContractView, PlaybackFullScreenContract.Presenter>,
    PlaybackFullScreenContract.ContractView, PlaybackTagChooseController.TagChosenListener {

    /** The timeline is not kept in args: a controller rebuilt from them has none to show. */
    private lateinit var timeline: VideoTimelineDomain
    // These stay at zero, zero and empty unless the four-argument constructor sets them.
    private var unitId = 0L
    private var channelId = 0
    private var title = ""

    constructor(args: Bundle) : super(args)

    constructor(timeline: VideoTimelineDomain, unitId: Long, channelId: Int, title: String) : super() {
        this.timeline = timeline
        this.unitId = unitId
        this.channelId = channelId
        this.title = title
    }

    private var map: BaseMapController? = null
    // The map starts shown on every view creation, whatever the saved choice is.
    private var isMapShown = true

    override fun createPresenter(): PlaybackFullScreenContract.Presenter = component.playbackFullScreenPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_playback_fullscreen, container, false).apply {
            titleTextView.text = title
            timelineView.setData(timeline)
            // Each step of the moving timeline asks the presenter for the unit's position at that
            // time; the answer arrives through onUpdateUnit.
            timelineView.setOnPlaybackStepListener { presenter.getPositionForPlayback(it) }
            // Restarts playback from where the drag ended.
            timelineView.setOnStopDragListener { play(this, it) }
            timelineView.setOnTimelineFinishListener { streamView.stopStream() }
            saveButton.setOnClickListener {
                // This controller is the chooser's listener, so the chosen tag comes back to
                // tagChosen.
                router.pushController(RouterTransaction.with(PlaybackTagChooseController(this@PlaybackFullScreenController, PlaybackTagChooseController.Mode.MODE_PLAYBACK))
                    .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
            }
            mapButton.setOnClickListener {
                isMapShown = !isMapShown
                mapContainer.setVisible(isMapShown)
                // Stored against the camera, so the choice is kept for it.
                presenter.saveMapSettingForCamera(isMapShown, unitId, channelId)
            }
            // Each time the view is created, a new map controller becomes the child router's root
            // and the field points to it.
            map = BaseMapController(false).also { getChildRouter(mapContainer).setRoot(RouterTransaction.with(it)) }
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.getUnit(unitId)
        // The timeline jumps to its current progress, and the time it returns is where playback
        // starts.
        play(view, view.timelineView.jumpToAndGetTime(view.timelineView.getCurrentProgress()))
    }

    override fun onDetach(view: View) {
        // Stops the timeline and the stream so that neither runs while detached.
        view.timelineView.stopMoving()
        view.streamView.stopStream()
        super.onDetach(view)
    }

    /** The camera's video from the time (s). */
    private fun play(view: View, time: Long) {
        // Stopping first keeps the old stream and the moving cursor from running while the new
        // link is fetched.
        view.timelineView.stopMoving()
        view.streamView.stopStream()
        view.streamView.getStreamLinkFromDevice.params(unitId, channelId, time).execute {
            // A failed request shows a load-interval error and starts nothing.
            it.either({ showErrorAlert(resources!!.getString(R.string.error_playback_load_interval)) }) { link ->
                this.view?.let { view ->
                    view.streamView.startStream(link, unitId, channelId) { message -> showErrorAlert(message) }
                    // The cursor starts only after a link has arrived and the view is still
                    // attached. A link that arrives after detach starts neither the stream nor the
                    // cursor.
                    view.timelineView.startMoving()
                }
                // The success branch returns Unit so that both branches of either have the same
                // type.
                Unit
            }
        }
    }

    override fun onUpdateUnit(unitModel: UnitModel) {
        // Before the view exists there is no map, so the update is dropped.
        val map = map ?: return
        // If no marker can be made for the unit, the map is left as it is.
        map.createUnitMarker(unitModel, true)?.let {
            map.updateUnitMarkers(listOf(it))
            map.centerOnUnitMarker(it, false)
        }
    }

    /** The recorded stretch under the cursor, with the cursor's time as its event. */
    override fun tagChosen(tag: String) {
        // The cursor's time is the start plus the progress, or the start itself when there is no
        // view. Example: startTime 1000 and progress 30 give 1030.
        val time = timeline.startTime + (view?.timelineView?.getCurrentProgress() ?: 0)
        // Picks the first segment that ends after that time, or the last segment when all of them
        // end earlier. Example: with segments 1000–1020 and 1040–1100, time 1030 gives the second
        // segment, so start 1040 and duration 60. Time 1120 also gives the second, as the last
        // one.
        val segment = timeline.timelineSegments.firstOrNull { time < it.endTime } ?: timeline.timelineSegments.lastOrNull()
        // With no segments, both the start and the duration are null.
        presenter.saveInterval(unitId, channelId, tag, time.toDouble(), segment?.startTime?.toDouble(),
            segment?.let { (it.endTime - it.startTime).toInt() })
    }

    // Shown when the presenter reports that saving failed.
    override fun showSavePlaybackError() = showErrorAlert(resources!!.getString(R.string.video_save_error))

    override fun showIntervalSavedMessage() = showMessageAlert(resources!!.getString(R.string.video_saved))
}
