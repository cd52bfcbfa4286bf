/*
 * A full-screen video view that gets a device's stream link from a use case, plays it in the
 * inflated videoView and reports to analytics whether the stream started. The state field goes to
 * LOADING when a link is requested, to RUNNING once the player is prepared, and back to STOPPED in
 * stopStream. When the link arrives, playback starts only if the state is not STOPPED, so a stop
 * during loading cancels it. A player error stops the view and requests a fresh link with the same
 * ids.
 */
package com.jalberix.wialon.presentation.support.views.streaming

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ViewComponent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.view_stream_full_screen.view.*
import javax.inject.Inject

class StreamingViewFullScreen : ConstraintLayout {

    /**
     * Built on first access, which happens inside init during construction, so the injected fields
     * are set before any public method can run.
     */
    val component: ViewComponent by lazy {
        App[context].component
            .createViewComponent()
            .build()
    }

    @Inject
    lateinit var getStreamLinkFromDevice: GetStreamLinkFromDevice

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEvent

    var streamLink: String? = null
        private set

    var state = StreamState.STOPPED

    var chId: Int? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * LOADING is set before the asynchronous request so that a stopStream call in the meantime
     * leaves STOPPED, which the success branch then checks.
     */
    fun getLinkAndStart(unitId: Long, channelId: Int, onError: (String) -> Unit) {
        chId = channelId
        state = StreamState.LOADING
        toggleProgress(true)
        getStreamLinkFromDevice.params(unitId = unitId, channelId = channelId).execute { opt ->
            opt.either({
                // On failure the view is reset to STOPPED, the caller gets a localized message,
                // and the event is posted as "false".
                stopStream()
                onError(context.getString(R.string.live_stream_is_not_available))
                analyticsPostEvent
                        .params(AnalyticsEvent("video_stream", "is_video_stream_started", "false"))
                        .execute { }
            }, { link ->
                // The stream may have been stopped while the link was being requested
                if (state != StreamState.STOPPED) {
                    startStream(link, unitId, channelId, onError)
                    analyticsPostEvent
                            .params(AnalyticsEvent("video_stream", "is_video_stream_started", "true"))
                            .execute { }
                }
            })
        }
    }

    fun startStream(streamLink: String, unitId: Long?, channelId: Int?, onError: (String) -> Unit) {
        this.streamLink = streamLink

        videoView.apply {
            setVideoURI(Uri.parse(streamLink))
            // The progress indicator stays visible and the state stays LOADING until the player
            // reports that it is prepared.
            setOnPreparedListener { mp ->
                fitVideoCenterInside(this, mp)
                start()
                toggleProgress(false)
                state = StreamState.RUNNING
            }
            // Returning true marks the error as handled; the reconnect depends on both ids being
            // non-null.
            setOnErrorListener { _, _, _ ->
                //reconnect
                stopStream()
                getLinkAndStart(unitId!!, channelId!!, onError)
                true
            }
        }
    }

    fun stopStream() {
        // The error listener is cleared first so that errors raised while tearing down playback do
        // not start a reconnect.
        videoView.setOnErrorListener(null)
        videoView.setVideoURI(null)
        videoView.stopPlayback()
        toggleProgress(false)
        streamLink = null
        state = StreamState.STOPPED
    }

    private fun init() {
        _inflate(R.layout.view_stream_full_screen, true)
        component.inject(this)
    }

    internal fun toggleProgress(show: Boolean) {
        // progress is nullable, so nothing happens when the view is absent.
        if (show) progress?.let(::visible)
        else progress?.let(::invisible)
    }

    fun isStopped() = state == StreamState.STOPPED

    enum class StreamState {
        RUNNING, STOPPED, LOADING
    }
}
