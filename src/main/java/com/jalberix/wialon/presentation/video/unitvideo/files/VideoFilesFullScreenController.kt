/*
 * Plays one recorded video file full screen under a toolbar naming the camera and date, with a
 * timeline, play and pause icons, and a small draggable map that follows the unit. The file, the
 * unit and the map flag arrive through the constructor and args. The view-state callbacks then
 * choose whether to start, seek or wait paused, and the VideoView's prepared listener carries out
 * that choice. The timeline works in seconds measured against the file's eventTime, and each
 * playback step asks the presenter for the unit's position, which comes back through onUpdateUnit
 * to the child map controller. Tapping the video hides or shows the controls and moves the map to
 * a matching offset, while dragging the map snaps it to the nearest corner.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.animateIn
import com.jalberix.wialon.presentation.support.animateOut
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.hideStatusBars
import com.jalberix.wialon.presentation.support.hideSystemBars
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showSystemUI
import com.jalberix.wialon.presentation.support.visible

import kotlinx.android.synthetic.main.controller_fullscreen_video_files.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoFilesFullScreenController :
    BaseViewStateController<VideoFilesFullScreenContract.ContractView, VideoFilesFullScreenContract.Presenter, VideoFilesFullScreenState>,
    VideoFilesFullScreenContract.ContractView, OnMapReadyListener {

    /**
     * The recorded file, whose eventTime (seconds) and duration define the timeline window and the
     * base for every seek.
     */
    private var videoFilesModel: VideoFilesModel? = null
    private var unitModel: UnitModel? = null
    /**
     * Holds the unit shown on the map. It is set from the first positioned update, and later
     * updates only overwrite its position.
     */
    private var unit: UnitModel? = null
    private var unitMapController: BaseMapController? = null

    /**
     * The timeline time in seconds last reported by a drag stop or playback step. It is reset to
     * eventTime when the timeline finishes.
     */
    private var timeToStart: Long = 0L
    var eventTime: Long? = null
    private var isDragging: Boolean = false
    private var lastAction: Int = 0

    /**
     * Offset between the map clicker's position and the raw touch point at ACTION_DOWN, so that
     * moves keep the grab point under the finger.
     */
    private var dX: Float = 0f
    private var dY: Float = 0f

    private var showMap: Boolean = true
    private var isPaused: Boolean = false
    private var isControlsVisible: Boolean = true
    /**
     * Play state of the preview this screen was opened from. Together with timelineProgress it
     * picks the start mode in onNewViewStateInstance.
     */
    private var previewVideoIsStopped: Boolean = true
    private var timelineProgress = 0
    private var isAnimating: Boolean = false

    /**
     * The spinner and the playback controls are shown inversely. The timeline uses invisible, so
     * it keeps its layout space while loading.
     */
    fun showProgress(show: Boolean) {
        view?.progress?.setVisible(show)
        if (!show) view?.timelineView?.visible() else view?.timelineView?.invisible()
        view?.footer?.setVisible(!show)
    }

    /**
     * Restore path: the progress and preview flags keep their defaults here (0 and stopped); the
     * saved playback state is read later in onRestoreViewState.
     */
    constructor(args: Bundle) : super(args) {
        showMap = args.getBoolean(KEY_SHOW_MAP)
        videoFilesModel = args.getParcelable(KEY_VIDEO_FILE)
        unitModel = args.getParcelable(KEY_UNIT)
    }

    constructor(
        videoFilesModel: VideoFilesModel,
        unitModel: UnitModel,
        showMap: Boolean,
        progress: Int,
        previewVideoIsStopped: Boolean
    ) {
        this.videoFilesModel = videoFilesModel
        this.unitModel = unitModel
        this.showMap = showMap
        this.timelineProgress = progress
        this.previewVideoIsStopped = previewVideoIsStopped

        // The file, the unit and showMap go into args, so the Bundle constructor can rebuild the
        // controller after the process was killed.
        args.putBoolean(KEY_SHOW_MAP, showMap)
        args.putParcelable(KEY_VIDEO_FILE, videoFilesModel)
        args.putParcelable(KEY_UNIT, unitModel)
    }

    override fun createViewState(): VideoFilesFullScreenState {
        return VideoFilesFullScreenState()
    }

    override fun createPresenter(): VideoFilesFullScreenPresenter {
        return component.getVideoFilesFullScreenPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View = container._inflate(R.layout.controller_fullscreen_video_files).apply {
        // Listeners are wired on the freshly inflated view, before it is attached. The map itself
        // is built later from the view-state callbacks.
        setVideoControlsListener(this)
        hideMapIfNeeded(this)
        setHideControlsListener(this)
        initToolbar(this)
    }

    private fun initToolbar(view: View) {
        // The camera name comes from the unit's camera list, matched on the file's channel. If
        // nothing matches, it falls back to the "cam" string plus the channel number, for example
        // "Cam 2".
        val cameraName = unitModel?.videoSettings?.cameras?.find { it.id == videoFilesModel!!.channel }
            ?.getValidName(activity!!)
            ?: ("${view.context.getString(R.string.cam)} ${videoFilesModel!!.channel}")

        // Dates are shown in the server's time zone when the unit provides one, otherwise in the
        // device's default zone.
        val format = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        unitModel!!.serverTimeZone?.let { serverTimeZone ->
            format.timeZone = serverTimeZone
        }

        // eventTime is in seconds, so it is multiplied by 1000 for Date's milliseconds.
        val formattedTime = format.format(Date(videoFilesModel!!.eventTime * 1000))
        view.toolbar.title = "$cameraName, $formattedTime"
        view.appBar.bringToFront()
        view.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The layout's is_landscape flag decides the timeline layout and whether all system bars
        // or only the status bar are hidden. Orientation is then unlocked to follow the sensor;
        // handleBack locks it again.
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) ?: false
        view.timelineView.setLandscape(isLandscape)
        if (isLandscape) hideSystemBars() else hideStatusBars()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    private fun initMapController(mapContainer: ViewGroup) {
        mapContainer.visible()
        // The child router keeps its last view when popped, and the map is found back through its
        // tag so its methods can be called directly.
        val router = getChildRouter(mapContainer).setPopsLastView(false)
        router.setRoot(RouterTransaction.with(BaseMapController(false))
            .tag("UnitMapControllerFiles"))
        unitMapController = router.getControllerWithTag("UnitMapControllerFiles") as BaseMapController
        unitMapController?.setDisableZoomButton(true)
        unitMapController?.setOnMapLongClickListener(null)
        unitMapController?.setOnMapClickListener(null)
        unitMapController?.setOnMapReadyListener(this)

        // The first map update is delayed 500 ms after the child controller is set as root.
        Handler(Looper.getMainLooper()).postDelayed({ unitMapController?.update(true) }, 500L)

    }

    override fun onMapReady() {
        // The map is made passive: no gestures, no nav button and no padding, while still showing
        // the current unit address.
        unitMapController?.apply {
            setMapEnable(false)
            setShowNavButton(false)
            setMapPadding(0, 0, 0, 0)
            setShowCurrentUnitAddress(true)
        }
    }

    override fun onUpdateUnit(unitModel: UnitModel) {
        // Updates without a position are ignored. The first positioned model is kept as-is, and
        // later ones only copy their position into it, so the same instance is used to build each
        // new active marker, which is then added and centred on.
        unitModel.position ?: return
        this.unit?.apply { position = unitModel.position } ?: run { this.unit = unitModel }
        unitMapController?.createUnitMarker(this.unit!!, true)
            ?.apply {
                setActive(true)
                unitMapController?.addUnitMarker(this)
                unitMapController?.centerOnUnitMarker(this, true)
            }
    }

    override fun handleBack(): Boolean {
        // Undoes the sensor orientation and hidden system bars set in onAttach before the default
        // back handling runs.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        showSystemUI()
        return super.handleBack()
    }

    private fun setVideoControlsListener(view: View) = view.apply {
        pauseIcon.setOnClickListener {
            togglePlayButton(view, true)
            pauseVideo()
        }
        playIcon.setOnClickListener {
            togglePlayButton(view, false)
            resumeVideo()
        }

        // A drag stop gives the chosen time in seconds. The seek offset is (time - eventTime) ×
        // 1000 ms; for example, eventTime 1000 and a drop at 1045 seek to 45000 ms. The timeline
        // resumes moving only if playback isn't paused.
        timelineView.setOnStopDragListener {
            timeToStart = it
            videoView?.let {
                it.seekTo((timeToStart - videoFilesModel!!.eventTime).toInt() * 1000)
            }
            if (!isPaused) timelineView.startMoving()
        }

        // Each step asks the presenter for the unit position at that time, so the map follows
        // playback.
        timelineView.setOnPlaybackStepListener {
            presenter?.getPositionForVideo(it)
            timeToStart = it
        }

        // At the end the player is paused at 1 ms, not 0, the play icon is shown, and timeToStart
        // goes back to the file's start.
        timelineView.setOnTimelineFinishListener {
            timeToStart = videoFilesModel!!.eventTime
            pauseVideo()
            videoView?.seekTo(1)
            togglePlayButton(view, true)
        }

        timelineView.setDebounceFactor(100L)
        // The timeline window and its single segment both span the whole file; for example,
        // eventTime 1000 with duration 60 covers 1000 to 1060.
        timelineView.setData(
            VideoTimelineDomain(
                videoFilesModel!!.eventTime,
                videoFilesModel!!.eventTime,
                videoFilesModel!!.eventTime + videoFilesModel!!.duration,
                listOf(TimelineSegmentDomain(
                    videoFilesModel!!.eventTime,
                    videoFilesModel!!.eventTime + videoFilesModel!!.duration
                ))
            ).apply {
                timeZone = unitModel!!.serverTimeZone
            }
        )
    }

    private fun pauseVideo() {
        view?.videoView?.pause()
        view?.timelineView?.stopMoving()
    }

    private fun resumeVideo() {
        view?.videoView?.start()
        view?.timelineView?.startMoving()
    }

    override fun onNewViewStateInstance() {
        // The map is built before playback starts. The spinner stays up until the player is
        // prepared.
        view?.let { initMap(it) }
        // These flags come from the preview's state. A stopped preview at progress 0 starts from
        // the beginning. A playing preview resumes at its progress. A stopped preview with
        // progress waits, paused, at that progress.
        val isStart = !previewVideoIsStopped
        val isResume = previewVideoIsStopped && timelineProgress == 0
        val isPause = previewVideoIsStopped && timelineProgress != 0
        showProgress(true)
        // The paused icon is shown only for a stopped preview that had progress. Both other cases
        // start playing once prepared.
        togglePlayButton(view!!, isPause)
        when {
            isResume -> { initVideoPlayer { startVideoAndTimeline() } }
            isStart -> { initVideoPlayer {
                seekToProgress(timelineProgress, videoFilesModel!!.eventTime)
                startVideoAndTimeline()
            }
            }
            isPause -> initVideoPlayer {
                seekToProgress(timelineProgress, videoFilesModel!!.eventTime)
            }
        }
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // The map is built again on restore; playback itself is restored in onRestoreViewState.
        view?.let { initMap(it) }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        Log.i("VideoFilesFullScreen","VideoFilesFullScreenController.onSaveViewState: ")
        super.onSaveViewState(view, outState)
        // Map and app bar visibility go to the view state, while play state and progress go to
        // args, which onRestoreViewState reads back.
        outState.putBoolean(KEY_SHOW_MAP, showMap)
        outState.putBoolean(KEY_APP_BAR_VISIBLE, view.appBar.visibility == View.VISIBLE)
        args.putBoolean(KEY_IS_PAUSED, isPaused)
        args.putLong(KEY_TIME_TO_START, timeToStart)
        args.putLong(KEY_EVENT_TIME, videoFilesModel!!.eventTime)
        // Progress is read from the timeline at save time, so it reflects the current playback
        // point rather than the opening value.
        args.putInt(KEY_CURRENT_PROGRESS, view.timelineView?.getCurrentProgress() ?: 0)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        Log.i("VideoFilesFullScreen","VideoFilesFullScreenController.onRestoreViewState: ")
        super.onRestoreViewState(view, savedViewState)
        showMap = (savedViewState.getBoolean(KEY_SHOW_MAP, true))
        hideMapIfNeeded(view)
        // eventTime is stored separately and falls back to 0 in seekToProgress if absent.
        isPaused = args.getBoolean(KEY_IS_PAUSED)
        timeToStart = args.getLong(KEY_TIME_TO_START)
        eventTime = args.getLong(KEY_EVENT_TIME)
        timelineProgress = args.getInt(KEY_CURRENT_PROGRESS)
        // Restores the app bar, footer and timeline visibility together from the saved app bar
        // flag.
        restoreFooterHeaderState(savedViewState, view)

        showProgress(true)
        togglePlayButton(view, isPaused)

        // Both branches seek to the saved progress once prepared; only the unpaused branch then
        // starts video and timeline.
        when {
            !isPaused -> {
                initVideoPlayer {
                    seekToProgress(timelineProgress, eventTime ?: 0L)
                    startVideoAndTimeline()
                }
            }
            isPaused -> {
                initVideoPlayer {
                    seekToProgress(timelineProgress, eventTime ?: 0L)
                }
            }
        }
    }

    private fun seekToProgress(progress: Int, eventTime: Long) {
        // The timeline jumps to the progress value and returns the matching time in seconds. The
        // video seeks to that time minus eventTime, in milliseconds; for example, time 1030 with
        // eventTime 1000 gives 30000 ms.
        val time = view?.timelineView?.jumpToAndGetTime(progress)
        view?.videoView?.seekTo((time!! - eventTime).toInt() * 1000)
    }

    private fun restoreFooterHeaderState(savedViewState: Bundle, view: View) {
        val appBarVisible = savedViewState.getBoolean(KEY_APP_BAR_VISIBLE, true)
        // Hidden controls are restored as GONE, not invisible, so they take no layout space.
        view.appBar.visibility = if (appBarVisible) View.VISIBLE else View.GONE
        view.footer.visibility = if (appBarVisible) View.VISIBLE else View.GONE
        view.timelineView.visibility = if (appBarVisible) View.VISIBLE else View.GONE
    }

    private fun hideMapIfNeeded(view: View) {
        // When the map is off, the icon gets the white "off" tint and the border is hidden without
        // animation, matching what toggleMap(false) shows.
        if (!showMap) {
            view.mapIcon?.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            view.mapBorder?.invisible()
        }
    }

    private fun setHideControlsListener(view: View) = view.apply {
        videoView.setOnClickListener {
            if (isAnimating) return@setOnClickListener
            // The app bar's visibility decides whether a tap hides or shows the controls.
            if (view.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
            }
        }
    }

    private fun hideControls() = view?.apply {
        // This flag changes how far the map may be dragged and whether the footer offsets apply in
        // animateMapTo.
        isControlsVisible = false
        appBar?.animateOut(ANIMATION_DURATION_MILLIS)
        footer?.animateOut(ANIMATION_DURATION_MILLIS)
        timelineView?.animateOut(ANIMATION_DURATION_MILLIS)

        val params = mapBorder.layoutParams as ViewGroup.MarginLayoutParams

        // The map stays in its half: if its centre is below half the border height, it drops to
        // the bottom edge, otherwise to the top. For example, with a border of 1000 and no bottom
        // margin, a map at y 600 and height 200 has centre 700 ≥ 500 and goes down.
        if ((mapContainer.y + mapContainer.height / 2) >= ((mapBorder.measuredHeight - params.bottomMargin) / 2)) {
            val toY = height - mapContainer.height.toFloat()
            animateMapContainerY(toY)
        } else {
            animateMapContainerY(0f)
        }
    }

    private fun showControls() = view?.apply {
        isControlsVisible = true
        appBar?.animateIn(ANIMATION_DURATION_MILLIS)
        footer?.animateIn(ANIMATION_DURATION_MILLIS)
        timelineView?.animateIn(ANIMATION_DURATION_MILLIS)

        val params = mapBorder.layoutParams as ViewGroup.MarginLayoutParams

        // Uses the same half test as hideControls. The bottom position sits above the footer, the
        // timeline and an 8 dp gap, and the top position sits below the footer plus 8 dp.
        if ((mapContainer.y + mapContainer.height / 2) >= ((mapBorder.measuredHeight - params.bottomMargin) / 2)) {
            val y = height - footer.height - mapContainer.height.toFloat()
            animateMapContainerY(y - timelineView.height - dpToPx(8f))
        } else {
            val toY = footer.height.toFloat() + dpToPx(8f)
            animateMapContainerY(toY)
        }
    }

    private fun animateMapContainerY(y: Float) = view?.apply {
        // The container and its clicker overlay move together, so the touch area stays over the
        // map.
        mapContainer.animate()
            .y(y)
            .setDuration(ANIMATION_DURATION_MILLIS)
            .start()
        mapContainerClicker.animate()
            .y(y)
            .setDuration(ANIMATION_DURATION_MILLIS)
            .start()
    }
    private fun initMap(view: View) {
        initialMapPosition(view)
        setMapTouchListener(view)
        // The map controller is created 300 ms after the position and touch listeners are set up.
        Handler(Looper.getMainLooper()).postDelayed({
            initMapController(view.mapContainer)
        }, ANIMATION_DURATION_MILLIS)
        setMapClickListeners(view)
    }

    private fun setMapClickListeners(view: View) = view.apply {
        mapClose.setOnClickListener {
            toggleMap(it.context, false)
        }
        mapIcon.setOnClickListener {
            // The icon toggles on the border's current visibility, not on showMap.
            if (mapBorder?.visibility == View.VISIBLE) {
                toggleMap(it.context, false)
            } else {
                toggleMap(it.context, true)
            }
        }
    }

    private fun toggleMap(context: Context, show: Boolean) = view?.apply {
        if (show) {
            mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.alpha_white_54)
            mapBorder?.animateIn(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
        } else {
            mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
            mapBorder?.animateOut(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
        }
        // showMap is saved in onSaveViewState, so the toggle survives a view rebuild.
        showMap = show
    }

    private fun togglePlayButton(view: View, isPaused: Boolean) {
        if (isPaused) {
            view.apply {
                pauseIcon?.invisible()
                playIcon?.visible()
            }
        } else {
            view.apply {
                pauseIcon?.visible()
                playIcon?.invisible()
            }
        }
        // Also updates the controller's isPaused, so every icon change becomes the play state
        // saved in onSaveViewState.
        this.isPaused = isPaused
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setMapTouchListener(view: View) = view.apply {
        mapContainerClicker.setOnTouchListener { v, event ->

            val params = mapBorder.layoutParams as ViewGroup.MarginLayoutParams

            // The drag range runs from the border's top to its bottom minus the clicker's height,
            // so the map never leaves the border vertically.
            val topY = mapBorder.y - params.topMargin
            val bottomY = (mapBorder.y + mapBorder.measuredHeight - params.bottomMargin) - v.measuredHeight

            val leftX = 0f
            // The horizontal range runs from 0 to the border width minus the clicker width.
            val rightX = mapBorder.width.toFloat() - v.width
            val footerHeight = footer.height
            val timelineHeight = timelineView.height

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dX = v.x - event.rawX
                    dY = v.y - event.rawY
                    lastAction = MotionEvent.ACTION_DOWN
                    isDragging = true
                }

                MotionEvent.ACTION_MOVE -> {
                    var newY = (event.rawY + dY)
                    var newX = (event.rawX + dX)

                    // While the controls show, the top limit is pushed down by the footer plus 8
                    // dp, and the bottom limit is pulled up by the footer, the timeline and 8 dp.
                    val topBoundary = topY + if (isControlsVisible) footerHeight + dpToPx(8f) else 0
                    val bottomBoundary = bottomY - if (isControlsVisible) footerHeight + timelineHeight + dpToPx(8f) else 0

                    // The new position is clamped into the limits; for example, rawY 900 with dY
                    // -100 gives 800, which becomes 700 if bottomBoundary is 700.
                    newY = when {
                        newY < topBoundary -> topBoundary
                        newY > bottomBoundary -> bottomBoundary
                        else -> newY
                    }

                    newX = when {
                        newX < leftX -> leftX
                        newX > rightX -> rightX
                        else -> newX
                    }

                    for (item in listOf<View>(mapContainer, v)) {
                        item.apply {
                            this.translationY = newY
                            this.translationX = newX
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // On release the clicker's centre is compared with the border's half width and
                    // half height to pick one of the four corners to snap to.
                    val isRightSide =
                        (v.x + v.width / 2) >= ((mapBorder.width - params.marginEnd) / 2)
                    val isBottomSide =
                        (v.y + v.height / 2) >= ((mapBorder.measuredHeight - params.bottomMargin) / 2)

                    if (isRightSide && isBottomSide) {
                        animateMapTo(
                            view,
                            rightX, bottomY, -footerHeight - timelineHeight - dpToPx(8f)
                        )
                    } else if (isRightSide && !isBottomSide) {
                        animateMapTo(
                            view,
                            rightX, topY, footerHeight + dpToPx(8f)
                        )
                    } else if (!isRightSide && isBottomSide) {
                        animateMapTo(
                            view,
                            leftX, bottomY, -footerHeight - timelineHeight - dpToPx(8f)
                        )
                    } else if (!isRightSide && !isBottomSide) {
                        animateMapTo(
                            view,
                            leftX, topY, footerHeight + dpToPx(8f)
                        )
                    }

                    isDragging = false
                }
            }
            // Every event is consumed, so the clicker gets the whole gesture and the map
            // underneath receives no touches.
            true
        }
    }

    private fun animateMapTo(view: View, toX: Float, toY: Float, contollerY: Int) {
        val contollerYPx = if (isControlsVisible) {
            contollerY.toFloat()
        } else 0f

        val animatorSet = AnimatorSet()
        // All four animators run together from the current x and y to the target, so the map and
        // its clicker land in the same spot.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view.mapContainer, "translationX", view.mapContainer.x, toX),
            ObjectAnimator.ofFloat(
                view.mapContainer, "translationY", view.mapContainer.y, toY + contollerYPx
            ),
            ObjectAnimator.ofFloat(view.mapContainerClicker, "translationX", view.mapContainerClicker.x, toX),
            ObjectAnimator.ofFloat(
                view.mapContainerClicker,
                "translationY",
                view.mapContainerClicker.y,
                toY + contollerYPx
            )
        )
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = ANIMATION_DURATION_MILLIS
        animatorSet.start()
    }

    private fun initialMapPosition(view: View) = view.apply {
        val metrics = Resources.getSystem().displayMetrics
        // The map width is a third of the screen width in landscape, or a third of the screen
        // height in portrait; for example, a portrait height of 2340 gives 780.
        val mapWidth = if (this@VideoFilesFullScreenController.resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            metrics.widthPixels / 3
        } else {
            metrics.heightPixels / 3
        }
        val margin = dpToPx(8f)
        // The map starts at the right edge, inset by two margins; for example, a 1080 px width
        // with 16 px margins and a width of 780 puts x at 268.
        val startMapPositionX = metrics.widthPixels - margin - margin

        val contollerY = if (isControlsVisible) getDimenPx(activity!!, R.dimen.footer_size) else 0f

        for (item in listOf<ViewGroup>(mapContainer, mapContainerClicker)) {
            item.x = startMapPositionX.toFloat() - mapWidth
            item.y = contollerY
            // Both views are given the clicker's LayoutParams object, so they share one width
            // setting.
            mapContainerClicker.layoutParams.width = mapWidth
            item.layoutParams = mapContainerClicker.layoutParams
            item.clipToOutline = true
        }
    }

    private fun startVideoAndTimeline() {
        view?.videoView?.start()
        view?.timelineView?.startMoving()
    }

    private fun initVideoPlayer(onPrepared: MediaPlayer.OnPreparedListener) {
        view?.videoView?.apply {
            setVideoURI(Uri.parse(videoFilesModel!!.url))
            // The caller's action runs after the video is fitted and before the spinner is hidden,
            // so the seek and start happen while loading is still shown.
            setOnPreparedListener {
                fitVideoCenterInside(it)
                onPrepared.onPrepared(it)
                showProgress(false)
            }
            // Returning true marks errors as handled, so VideoView shows no dialog of its own; the
            // spinner gives way to the error instead.
            setOnErrorListener { _, _, _ ->
                showProgress(false)
                this@VideoFilesFullScreenController.view?.let { handleError(it, context.getString(R.string.video_file_error)) }
                true
            }
        }
    }

    private fun handleError(view: View, errorMessage: String) {
        // Errors leave the player showing the play icon and raise an alert with the message.
        togglePlayButton(view, true)
        showErrorAlert(errorMessage)
    }

    private fun stopVideo() {
        view?.let {
            togglePlayButton(it, true)
            // The error listener is removed before the URI is cleared and playback is stopped, so
            // the alert from initVideoPlayer isn't raised by this teardown.
            it.videoView?.setOnErrorListener(null)
            it.videoView.setVideoURI(null)
            it.videoView.stopPlayback()
            view?.progress?.setVisible(false)
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Playback stops each time the view is destroyed, and the next view reloads the file from
        // the view-state callbacks.
        stopVideo()
    }

    companion object {
        /**
         * 300 ms is used for control fades, map moves and the delayed map setup; map toggling uses
         * the shorter 150 ms.
         */
        const val ANIMATION_DURATION_MILLIS = 300L
        const val TOGGLE_MAP_ANIMATION_DURATION_MILLIS = 150L
        const val KEY_SHOW_MAP = "KEY_SHOW_MAP"
        const val KEY_VIDEO_FILE = "KEY_VIDEO_FILE"
        const val KEY_UNIT = "KEY_UNIT"
        const val KEY_APP_BAR_VISIBLE = "KEY_APP_BAR_VISIBLE"
        const val KEY_TIME_TO_START = "KEY_TIME_TO_START"
        const val KEY_EVENT_TIME = "KEY_EVENT_TIME"
        const val KEY_IS_PAUSED = "KEY_IS_STOPPED"
        const val KEY_CURRENT_PROGRESS = "KEY_CURRENT_PROGRESS"
    }
}
