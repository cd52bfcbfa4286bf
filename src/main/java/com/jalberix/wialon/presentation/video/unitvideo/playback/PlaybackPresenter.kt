/*
 * Drives the video playback screen: it asks the server for footage of one unit, camera channel and
 * time range, and then waits for the timeline to be pushed back. Picker, camera-selector and
 * fullscreen requests go straight to AppNavigator. loadPlayback first calls LoadPlayback. On
 * success it starts a 60-second timeout and subscribes to VIDEO_TIMELINE_UPDATED. The first
 * update, the timeout or abortRequest ends that wait. The update path reads the timeline from
 * getVideoUnitForMap, trims it to the requested range and reports success or failure both to the
 * view and to analytics.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.CountDownTimer
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.LoadPlayback
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import java.util.Calendar
import javax.inject.Inject

class PlaybackPresenter @Inject constructor(
        subscriber: EventSubscriber,
        private val navigator: AppNavigator,
        private val serverTime: GetServerTimeWithZone,
        private val loadPlayback: LoadPlayback,
        internal val getVideoUnitForMap: GetVideoUnitForMap,
        internal val sessionRepository: SessionRepository,
        internal val analyticsPostEvent: AnalyticsPostEvent) : BaseMvpPresenter<PlaybackContract.ContractView>(subscriber), PlaybackContract.Presenter {

    /**
     * Watchdog for the wait after a successful load request. Ticks are ignored. If no timeline
     * update has cancelled it within 60 s, it shows an error and drops the subscription, so a late
     * update is not handled.
     */
    private val timeoutTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            ifViewAttached {
                it.playBackError()
                unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
            }
        }
    }

    /**
     * A failed server-time request is shown with the same playBackError as a failed playback.
     */
    override fun getServerTime() {
        serverTime.execute {
            it.either({ ifViewAttached { view -> view.playBackError() } }, {
                ifViewAttached { view -> view.setServerTime(it) }
            })
        }
    }

    override fun showFullscreen(videoTimelineDomain: VideoTimelineDomain, unitId: Long, channelId: Int, cameraName: String) {
        navigator.showPlaybackFullScreen(videoTimelineDomain, unitId, channelId, cameraName)
    }

    override fun showCameraSelectorDialog(videoSettings: VideoSettingsPresentation, selectedId: Int, playbackController: PlaybackController) {
        navigator.selectCameraForPlayback(videoSettings, selectedId, playbackController)
    }

    override fun showDatePicker(dateAndTime: Calendar, maxTime: Long?, playbackController: PlaybackController) {
        navigator.selectDayForPlayback(dateAndTime, maxTime, playbackController)
    }

    override fun showTimePicker(dateAndTime: Calendar, from: Boolean, minTime: Long?, maxTime: Long?, playbackController: PlaybackController) {
        navigator.selectIntervalForPlayback(dateAndTime, from, minTime, maxTime, playbackController)
    }

    /**
     * The timer is cancelled along with the subscription, so an aborted wait does not later show a
     * timeout error.
     */
    override fun abortRequest() {
        timeoutTimer.cancel()
        unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
        ifViewAttached {
            it.showLoader(false)
            it.enableExecuteButton(true)
        }
    }

    /**
     * Intervals arrive in milliseconds but are sent and compared in seconds. Integer division
     * truncates, so 1999 ms becomes 1 s.
     */
    override fun loadPlayback(unit: UnitModel, intervalFromInMs: Long, intervalToInMs: Long, selectedId: Int) {
        val intervalFromInSeconds = intervalFromInMs / 1000
        val intervalToInSeconds = intervalToInMs / 1000
        loadPlayback.params(unit.id, intervalFromInSeconds, intervalToInSeconds, selectedId).execute {
            // On request failure nothing is subscribed and the timer is never started. Only the
            // error and a "false" analytics event are emitted.
            it.either({
                ifViewAttached { it.playBackError() }
                analyticsPostEvent.params(AnalyticsEvent("video_playback", "is_video_playback_resolved", "false")).execute {}
            },
                    {
                        ifViewAttached { view ->
                            timeoutTimer.start()
                            // The timeline does not come back in this callback. It arrives later
                            // through VIDEO_TIMELINE_UPDATED and is read from getVideoUnitForMap.
                            // Every branch unsubscribes, so only the first update is handled.
                            subscribe(Event.VIDEO_TIMELINE_UPDATED) {
                                // The timer is cancelled first, so the timeout cannot fire after
                                // this update has been handled, whatever branch follows.
                                timeoutTimer.cancel()
                                val videoTimelineDomain = getVideoUnitForMap.videoUnitForMap?.videoTimelineDomain
                                // The requested range must lie inside the timeline's own bounds.
                                // For example, asking for 100..200 s against a timeline spanning
                                // 150..300 s fails here and is not trimmed.
                                if (videoTimelineDomain.isNullOrEmpty() || videoTimelineDomain.run { intervalFromInSeconds < this.startTime || intervalToInSeconds > this.endTime }) {
                                    view.playBackError()
                                    analyticsPostEvent.params(AnalyticsEvent("video_playback", "is_video_playback_resolved", "false")).execute {}
                                    unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
                                } else {
                                    // Trimming can still leave nothing, when no segment overlaps
                                    // the range, so the result is checked again below.
                                    val videoTimeline = cutExtraVideoPlayback(videoTimelineDomain, intervalFromInSeconds, intervalToInSeconds)
                                    if (videoTimeline.isNullOrEmpty()) {
                                        view.playBackError()
                                        analyticsPostEvent.params(AnalyticsEvent("video_playback", "is_video_playback_resolved", "false")).execute {}
                                        unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
                                    } else {
                                        // The time zone comes from the session's stored server
                                        // time, not from the pushed timeline.
                                        videoTimeline.timeZone = sessionRepository.getServerTimeWithZone().timeZone
                                        view.playBackOk(videoTimeline)
                                        analyticsPostEvent.params(AnalyticsEvent("video_playback", "is_video_playback_resolved", "true")).execute {}
                                        unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Clips every segment to the range from..to and keeps their order. A segment that only touches
     * a bound, such as endTime == from, is dropped. Example: segments 50–120, 150–180 and 190–260
     * with from=100 and to=200 become 100–120, 150–180 and 190–200. The new timeline keeps the
     * source updateTime and spans exactly from..to.
     */
    private fun cutExtraVideoPlayback(videoTimelineDomain: VideoTimelineDomain, from: Long, to: Long): VideoTimelineDomain {
        val list = mutableListOf<TimelineSegmentDomain>()
        videoTimelineDomain.timelineSegments.forEach {
            if (it.endTime <= from || it.startTime >= to) {
                // skip
            } else if (it.startTime <= from && it.endTime >= to) {
                // big interval
                list.add(TimelineSegmentDomain(from, to))
            } else if (it.startTime <= from) {
                // left part
                list.add(TimelineSegmentDomain(from, it.endTime))
            } else if (it.endTime >= to) {
                // right part
                list.add(TimelineSegmentDomain(it.startTime, to))
            } else {
                // small interval
                list.add(TimelineSegmentDomain(it.startTime, it.endTime))
            }
        }
        // If nothing overlapped, the list is empty, and the caller treats that as a playback
        // error.
        return VideoTimelineDomain(videoTimelineDomain.updateTime, from, to, list)
    }
}
