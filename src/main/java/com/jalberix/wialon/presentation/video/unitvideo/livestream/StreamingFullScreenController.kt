/*
 * Plays one camera stream full screen in a Conductor controller, with a draggable mini map that
 * tracks the unit, and app bar and footer controls that hide themselves after a delay. The
 * constructors fill and read the args bundle. onCreateView starts playback unless the stream was
 * stopped or the view is being restored. initMap builds the mini map from onNewViewStateInstance
 * or onRestoreViewState, and its onMapReady callback subscribes the presenter so unit positions
 * arrive in onUpdateUnit. Every timed hide goes through hideControlsHandler and
 * hideControlsRunnable. The flags isStopped, mapIsShown and isControlsVisible decide button state,
 * map visibility and how far the map is kept from the bars.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.animateIn
import com.jalberix.wialon.presentation.support.animateOut
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.hideStatusBars
import com.jalberix.wialon.presentation.support.hideSystemBars
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showSystemUI
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.streaming.StreamingViewFullScreen
import kotlinx.android.synthetic.main.controller_fullscreen_video.view.*

class StreamingFullScreenController : BaseViewStateController<StreamingFullScreenContract.ContractView, StreamingFullScreenContract.Presenter, StreamingFullScreenState>,
        StreamingFullScreenContract.ContractView, OnMapReadyListener {

    // Offset between the map's position and the finger's raw screen position, taken on ACTION_DOWN
    // and added to every move so the map keeps its grip point under the finger.
    var dX = 0f
    var dY = 0f
    var lastAction = 0
    // Read before toggling or auto-hiding the controls; while it is true, taps on the stream and
    // the hide timer do nothing.
    private var isAnimating = false
    private var unitMapController: BaseMapController? = null
    private var camName: String? = ""
    private var streamLink: String? = ""
    internal var unitId: Long? = 0
    internal var channelId: Int? = 0
    // Whether the mini map border is shown; written by toggleMap, saved in the view state and
    // stored per camera through the presenter.
    private var mapIsShown = true
    // Tracks whether the app bar and footer are shown; map positions and drag limits are offset by
    // the footer height only while this is true.
    private var isControlsVisible = true
    // Main-thread handler that runs hideControlsRunnable; removeCallbacks on it cancels a pending
    // auto-hide.
    private var hideControlsHandler = Handler(Looper.getMainLooper())
    // True after the user pauses or a stream error occurs; onCreateView, onRestoreViewState and
    // handleBack read it.
    private var isStopped = false

    // Rebuilds the controller from its args. Bundle getters return 0 or false for absent keys, so
    // a bundle that never got KEY_IS_STOPPED starts in the playing state.
    constructor(args: Bundle) : super(args) {
        camName = args.getString(KEY_CAMERA_NAME)
        streamLink = args.getString(KEY_STREAM_LINK)
        unitId = args.getLong(KEY_UNIT_ID)
        channelId = args.getInt(KEY_CHANNEL_ID)
        mapIsShown = args.getBoolean(KEY_SHOW_MAP)
        isStopped = args.getBoolean(KEY_IS_STOPPED)
    }

    // Opening constructor: each value is also put into args so the bundle constructor can recreate
    // the controller later. The listener must be a LiveStreamController, because it is cast to
    // that type.
    constructor(streamLink: String?, unitId: Long, channelId: Int, cameraName: String, showMap: Boolean, listener: VideoListener) {
        targetController = listener as LiveStreamController

        this.streamLink = streamLink
        args.putString(KEY_STREAM_LINK, this.streamLink)
        camName = cameraName
        args.putString(KEY_CAMERA_NAME, cameraName)
        this.unitId = unitId
        args.putLong(KEY_UNIT_ID, unitId)
        this.channelId = channelId
        args.putInt(KEY_CHANNEL_ID, channelId)
        mapIsShown = showMap
        args.putBoolean(KEY_SHOW_MAP, mapIsShown)
    }

    override fun createViewState(): StreamingFullScreenState {
        return StreamingFullScreenState()
    }

    override fun createPresenter(): StreamingFullScreenPresenter {
        return component.streamingFullScreenPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = container._inflate(R.layout.controller_fullscreen_video)

        // A stream that was stopped stays stopped, and only the play button is shown. A restored
        // view is started in onRestoreViewState.
        if (!isStopped && savedViewState == null) {
            startPlayback(rootView)
        }

        // Listeners are attached even when playback was not started, so the play button can start
        // a stopped stream.
        setPlayButtonListener(rootView)
        setPauseButtonListener(rootView)
        setHideControlsListener(rootView)
        initToolbar(rootView)
        return rootView
    }

    // Sets the camera name as the title and lifts the app bar above the stream and map views; the
    // back arrow goes through the activity's back handling, which reaches handleBack.
    @SuppressLint("RestrictedApi")
    private fun initToolbar(rootView: View) {
        rootView.toolbar.title = camName
        rootView.appBar.bringToFront()
        rootView.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    // Hides the bars and snaps the map vertically to the edge of its current half. The map centre
    // is compared with half of the border's height less its bottom margin: border 1000, margin 40
    // gives 480; a map at y 600 with height 200 has centre 700, so it goes to the bottom edge. The
    // clicker overlay always moves with the map.
    private fun hideControls() {
        view?.let {
            isControlsVisible = false
            it.appBar?.animateOut(ANIMATION_DURATION_MILLIS)
            it.footer?.animateOut(ANIMATION_DURATION_MILLIS)

            val layoutParams = it.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            if ((it.mapContainer.y + (it.mapContainer.height / 2)) >= ((it.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2)) {
                it.mapContainer.animate().y(it.height - it.mapContainer.height.toFloat()).setDuration(ANIMATION_DURATION_MILLIS).start()
                it.mapContainerClicker.animate().y(it.height - it.mapContainer.height.toFloat()).setDuration(ANIMATION_DURATION_MILLIS).start()
            } else {
                it.mapContainer.animate().y(0f).setDuration(ANIMATION_DURATION_MILLIS).start()
                it.mapContainerClicker.animate().y(0f).setDuration(ANIMATION_DURATION_MILLIS).start()
            }
        }
    }

    // Shows the bars and moves the map clear of them, using the same half test as hideControls. A
    // lower-half map ends one footer height plus 8 dp above the bottom; an upper-half map starts
    // one footer height plus 8 dp from the top.
    private fun showControls() {
        view?.let {
            isControlsVisible = true
            it.appBar?.animateIn(ANIMATION_DURATION_MILLIS)
            it.footer?.animateIn(ANIMATION_DURATION_MILLIS)

            val layoutParams = it.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            if ((it.mapContainer.y + (it.mapContainer.height / 2)) >= ((it.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2)) {
                it.mapContainer.animate().y(it.height - it.footer.height.toFloat() - it.mapContainer.height.toFloat() - dpToPx(8f)).setDuration(ANIMATION_DURATION_MILLIS).start()
                it.mapContainerClicker.animate().y(it.height - it.footer.height.toFloat() - it.mapContainer.height.toFloat() - dpToPx(8f)).setDuration(ANIMATION_DURATION_MILLIS).start()
            } else {
                it.mapContainer.animate().y(it.footer.height.toFloat() + dpToPx(8f)).setDuration(ANIMATION_DURATION_MILLIS).start()
                it.mapContainerClicker.animate().y(it.footer.height.toFloat() + dpToPx(8f)).setDuration(ANIMATION_DURATION_MILLIS).start()
            }
        }
    }

    // Animates map and clicker together to (x, y). footerHeaderHeight is signed: callers pass a
    // negative value for lower corners to lift the map above the footer and a positive value for
    // upper corners to push it below the app bar. It is added only while the controls are visible.
    private fun animateMapTo(rootView: View, x: Float, y: Float, footerHeaderHeight: Int) {
        val barHeight = if (isControlsVisible) footerHeaderHeight.toFloat() else 0f

        val animatorSet = AnimatorSet()
        val translationY = ObjectAnimator.ofFloat(rootView.mapContainer, "translationY", rootView.mapContainer.y, y + barHeight)
        val translationX = ObjectAnimator.ofFloat(rootView.mapContainer, "translationX", rootView.mapContainer.x, x)
        val translationYClicker = ObjectAnimator.ofFloat(rootView.mapContainerClicker, "translationY", rootView.mapContainerClicker.y, y + barHeight)
        val translationXClicker = ObjectAnimator.ofFloat(rootView.mapContainerClicker, "translationX", rootView.mapContainerClicker.x, x)
        animatorSet.playTogether(translationX, translationY, translationXClicker, translationYClicker)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = ANIMATION_DURATION_MILLIS
        animatorSet.start()
    }

    // Schedules an auto-hide after HIDE_CONTROLS_DELAY_MILLIS.
    private fun startHideControlsTimer() {
        hideControlsHandler.postDelayed(hideControlsRunnable, HIDE_CONTROLS_DELAY_MILLIS)
    }

    // Tapping the stream first cancels any pending auto-hide, so an older timer cannot hide
    // controls that were just shown. App bar visibility decides the direction, and only showing
    // restarts the timer.
    private fun setHideControlsListener(rootView: View) {
        rootView.fullScreenStreamView.setOnClickListener {
            hideControlsHandler.removeCallbacks(hideControlsRunnable)

            if (isAnimating) return@setOnClickListener
            if (rootView.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
                startHideControlsTimer()
            }
        }
    }

    // Shows the pause button, which also clears isStopped, and schedules the auto-hide. A null or
    // blank link makes the stream view fetch a link by unit and channel; otherwise the saved link
    // is reused. Every failure goes to handleError.
    private fun startPlayback(rootView: View) {
        togglePlayButton(rootView, false)
        startHideControlsTimer()

        rootView.fullScreenStreamView?.let {
            if (streamLink.isNullOrBlank()) {
                startStreamWithoutLink(rootView)
            } else {
                startStreamWithLink(rootView)
            }
        }
    }

    private fun startStreamWithoutLink(rootView: View) {
        rootView.fullScreenStreamView.getLinkAndStart(unitId!!, channelId!!) {
            handleError(rootView, it)
        }
    }

    private fun startStreamWithLink(rootView: View) {
        rootView.fullScreenStreamView.startStream(streamLink!!, unitId, channelId) {
            handleError(rootView, it)
        }
    }

    // Stops the stream, switches to the play button (which sets isStopped) and shows the error
    // message.
    private fun handleError(rootView: View, message: String) {
        rootView.fullScreenStreamView.stopStream()
        togglePlayButton(rootView, true)
        showErrorAlert(message)
    }

    // Runs only while the view exists. The icon is dimmed when the map is shown and white when it
    // is hidden, the border is animated in or out, and the choice is saved.
    private fun toggleMap(context: Context, show: Boolean) {
        view?.let {
            if (show) {
                it.mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.alpha_white_54)
                it.mapBorder?.animateIn(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
            } else {
                it.mapIcon?.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
                it.mapBorder?.animateOut(TOGGLE_MAP_ANIMATION_DURATION_MILLIS)
            }
            saveMapVisibilitySetting(show)
        }
    }

    // Stores the setting for this unit and channel through the presenter and in mapIsShown, which
    // onSaveViewState writes out.
    private fun saveMapVisibilitySetting(isVisible: Boolean) {
        presenter.saveMapSettingForCamera(isVisible, unitId!!, channelId!!)
        mapIsShown = isVisible
    }

    // Play always asks the stream view to fetch a fresh link by unit and channel, unlike
    // startPlayback, which reuses a saved link when one exists. It does not start the auto-hide
    // timer.
    private fun setPlayButtonListener(rootView: View) {
        rootView.playIcon.setOnClickListener {
            togglePlayButton(rootView, false)

            rootView.pauseIcon.visible()
            rootView.fullScreenStreamView?.let {
                rootView.fullScreenStreamView.getLinkAndStart(unitId!!, channelId!!) {
                    handleError(rootView, it)
                }
            }
        }
    }

    // isPlay true means the play button is shown because the stream is stopped, so isStopped is
    // set to match the visible button.
    internal fun togglePlayButton(rootView: View, isPlay: Boolean) {
        isStopped = if (isPlay) {
            rootView.pauseIcon?.invisible()
            rootView.playIcon?.visible()
            true
        } else {
            rootView.pauseIcon?.visible()
            rootView.playIcon?.invisible()
            false
        }
    }

    // Pause stops the stream and shows the play button, marking the controller as stopped.
    private fun setPauseButtonListener(rootView: View) {
        rootView.pauseIcon.setOnClickListener {
            rootView.fullScreenStreamView?.stopStream()
            togglePlayButton(rootView, true)
        }
    }

    // The close button always hides the map; the map icon toggles based on the border's current
    // visibility.
    @SuppressLint("RestrictedApi")
    private fun setMapClickListeners(rootView: View) {
        rootView.mapClose.setOnClickListener { toggleMap(it.context, false) }
        rootView.mapIcon.setOnClickListener {
            if (rootView.mapBorder != null && rootView.mapBorder.visibility == View.VISIBLE) {
                toggleMap(it.context, false)
            } else {
                toggleMap(it.context, true)
            }
        }
    }

    // Sizes the map to a third of the screen: widthPixels / 3 in landscape, heightPixels / 3
    // otherwise, so a 2340 px landscape width gives 780 px. Both map views are placed against the
    // right edge, inside two 8 dp margins, and below the footer size when controls are visible.
    // The map controller is created 300 ms later on the main thread.
    private fun initMap(rootView: View) {
        hideMapIfNeeded(rootView)
        val displayMetrics = Resources.getSystem().displayMetrics

        val mapWidth = if (resources!!.configuration.orientation == ORIENTATION_LANDSCAPE) {
            displayMetrics.widthPixels / 3
        } else {
            displayMetrics.heightPixels / 3
        }

        val mapViews = mutableListOf<ViewGroup>()
        mapViews.add(rootView.mapContainer)
        mapViews.add(rootView.mapContainerClicker)

        mapViews.forEach {
            it.x = (displayMetrics.widthPixels.toFloat() - dpToPx(8f) - dpToPx(8f) - mapWidth)
            it.y = if (isControlsVisible) activity!!.getDimenPx(R.dimen.footer_size).toFloat() else 0f
            // The clicker's own layout params object gets the new width and is assigned to both
            // views, so map and clicker always share one size.
            it.layoutParams = rootView.mapContainerClicker.layoutParams.apply { width = mapWidth }
            it.clipToOutline = true
        }

        setMapTouchListener(rootView)
        setMapClickListeners(rootView)

        Handler(Looper.getMainLooper()).postDelayed({
            initMapController(rootView.mapContainer)
        }, 300)
    }

    // Hosts a BaseMapController in a child router on the map container and looks it up again by
    // its tag. Zoom and map clicks are turned off so the overlay clicker handles all input, and
    // this controller receives onMapReady. update(true) runs 300 ms later.
    private fun initMapController(mapContainer: ViewGroup) {
        mapContainer.visible()
        // With setPopsLastView(false), the child router does not pop its only controller on back,
        // so the map stays until this controller leaves.
        getChildRouter(mapContainer).setPopsLastView(false).apply {
            setRoot(RouterTransaction.with(BaseMapController(false))
                    .tag("UnitMapController"))
            unitMapController = (getControllerWithTag("UnitMapController") as BaseMapController).apply {
                disableZoomButton = true
                setOnMapLongClickListener(null)
                setOnMapClickListener(null)
                setOnMapReadyListener(this@StreamingFullScreenController)
            }
        }
        Handler(Looper.getMainLooper()).postDelayed({
            unitMapController?.update(true)
        }, 300)
    }

    // Drags the mini map inside its border and snaps it to the nearest corner on release
    private fun setMapTouchListener(rootView: View) {
        rootView.mapContainerClicker.setOnTouchListener { v, event ->
            val layoutParams = rootView.mapBorder.layoutParams as ViewGroup.MarginLayoutParams

            // Limits for the dragged view: clickerTopStart is the highest top, clickerTopEnd is
            // the lowest top that keeps the whole view inside the border, and clickerLeftEnd is
            // the rightmost left edge.
            val clickerTopStart = rootView.mapBorder.y - layoutParams.topMargin
            val clickerTopEnd = rootView.mapBorder.y + rootView.mapBorder.measuredHeight - layoutParams.bottomMargin - v.measuredHeight
            val clickerLeftEnd = rootView.mapBorder.width - v.width.toFloat()
            val footerHeight = rootView.footer.height

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dX = v.x - event.rawX
                    dY = v.y - event.rawY
                    lastAction = MotionEvent.ACTION_DOWN
                    // isDragging stops hideControlsRunnable from moving the map while the finger
                    // is down.
                    isDragging = true
                }

                MotionEvent.ACTION_MOVE -> {
                    // While bars are shown, the vertical range shrinks by the footer height plus 8
                    // dp at both ends. With clickerTopStart 0, clickerTopEnd 800, a 120 px footer
                    // and 8 dp equal to 24 px, y is clamped to 144..656.
                    val controlsOffset = if (isControlsVisible) (footerHeight + dpToPx(8f)).toFloat() else 0f
                    val newY: Float
                    val newX: Float

                    val y = event.rawY + dY
                    newY = if (y < clickerTopStart + controlsOffset) {
                        clickerTopStart + controlsOffset
                    } else if (y > clickerTopEnd - controlsOffset) {
                        clickerTopEnd - controlsOffset
                    } else {
                        y
                    }

                    val x = event.rawX + dX
                    newX = if (x < 0) {
                        0f
                    } else if (x > clickerLeftEnd) {
                        clickerLeftEnd
                    } else {
                        x
                    }

                    val mapViews = mutableListOf<View>()
                    mapViews.add(rootView.mapContainer)
                    mapViews.add(v)

                    // Both views get the same translation, so the transparent clicker stays
                    // exactly over the map it controls.
                    mapViews.forEach {
                        it.translationY = newY
                        it.translationX = newX
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // Picks the snap corner by comparing the view's centre with half the border's
                    // size. topSide is true when the centre lies in the lower half, and that case
                    // uses clickerTopEnd.
                    val rightSide = (v.x + (v.width / 2) >= ((rootView.mapBorder.width - layoutParams.marginEnd) / 2))
                    val topSide = (v.y + (v.height / 2) >= ((rootView.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2))

                    when {
                        rightSide && topSide -> animateMapTo(rootView, clickerLeftEnd, clickerTopEnd, -footerHeight - dpToPx(8f))
                        rightSide && !topSide -> animateMapTo(rootView, clickerLeftEnd, clickerTopStart, footerHeight + dpToPx(8f))
                        !rightSide && topSide -> animateMapTo(rootView, 0f, clickerTopEnd, -footerHeight - dpToPx(8f))
                        !rightSide && !topSide -> animateMapTo(rootView, 0f, clickerTopStart, footerHeight + dpToPx(8f))
                    }

                    // Ends the drag and restarts the auto-hide, which was blocked during the drag.
                    isDragging = false
                    hideControlsHandler.postDelayed(hideControlsRunnable, HIDE_CONTROLS_DELAY_MILLIS)
                }
            }
            // Every touch is consumed, so the map underneath never receives gestures.
            return@setOnTouchListener true
        }
    }

    // Makes the mini map display-only, with no interaction, no nav button and no padding, but with
    // the unit address shown. Then it subscribes to unit events, which arrive in onUpdateUnit.
    override fun onMapReady() {
        unitMapController?.setMapEnable(false)
        unitMapController?.setShowNavButton(false)
        unitMapController?.setMapPadding(0, 0, 0, 0)
        unitMapController?.setShowCurrentUnitAddress(true)
        isMapReady = true

        presenter.subscribeToEvents(unitId!!)
    }


    // Landscape hides all system bars and portrait hides only the status bar. Sensor orientation
    // lets the stream rotate while open; handleBack sets it back to NOSENSOR.
    override fun onAttach(view: View) {
        super.onAttach(view)

        if (resources?.getBoolean(R.bool.is_landscape) == true) {
            hideSystemBars()
        } else {
            hideStatusBars()
        }

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    // The first update with a position is kept whole; later updates only copy their position into
    // it.
    var unit: UnitModel? = null
    private var isMapReady = false

    // Updates without a position are ignored. The marker is built from the stored unit, marked
    // active, added and centred on; nothing happens before the map controller exists.
    override fun onUpdateUnit(unitModel: UnitModel) {
        val position = unitModel.position ?: return

        if (this.unit == null) {
            this.unit = unitModel
        } else {
            this.unit?.position = position
        }

        unitMapController?.let {
            val unitMarker = it.createUnitMarker(this.unit!!, true) ?: return

            unitMarker.isActive = true

            if (unitMarker != null) {
                unitMapController?.addUnitMarker(unitMarker)
                unitMapController?.centerOnUnitMarker(unitMarker, true)
            }
        }
    }

    // Reports the stop flag and channel to the target controller given at construction, hides the
    // stream view, and restores orientation and system UI before the normal back handling.
    override fun handleBack(): Boolean {
        channelId?.let {
            (targetController as VideoListener).videoStopped(isStopped, it)
        }

        view?.let { it ->
            it.fullScreenStreamView?.let {
                it.setVisible(false)
            }
        }

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        showSystemUI()
        return super.handleBack()
    }

    // Keeps the stream view's current link in args, so a restored view can restart with it instead
    // of fetching a new one.
    override fun onDetach(view: View) {
        super.onDetach(view)

        val streamLink = view.fullScreenStreamView.streamLink
        args.putString(KEY_STREAM_LINK, streamLink)
    }

    // On a freshly created view state the map is built here; the restore path calls initMap
    // itself.
    override fun onNewViewStateInstance() {
        view?.let { initMap(it) }
    }

    // Map and controls visibility go into the view's saved state, while the stop flag goes into
    // args, where the bundle constructor and onRestoreViewState read it.
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean(KEY_SHOW_MAP, mapIsShown)
        args.putBoolean(KEY_IS_STOPPED, view.fullScreenStreamView.isStopped())

        outState.putBoolean(KEY_CONTROLS_VISIBLE, view.appBar.visibility == View.VISIBLE)
    }

    // initMap runs first, hiding the map only under the current mapIsShown. The saved map and
    // controls state is then applied, and hideMapIfNeeded runs again with the restored value.
    // Playback resumes with the link kept by onDetach unless the stream was stopped, matching the
    // skip in onCreateView.
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        initMap(view)
        mapIsShown = savedViewState.getBoolean(KEY_SHOW_MAP, true)
        isStopped = args.getBoolean(KEY_IS_STOPPED)
        restoreFooterHeaderState(savedViewState, view)
        hideMapIfNeeded(view)

        streamLink = args.getString(KEY_STREAM_LINK)
        if (!isStopped) {
            startPlayback(view)
        }
    }

    // A missing key counts as visible controls.
    private fun restoreFooterHeaderState(savedViewState: Bundle, view: View) {
        isControlsVisible = savedViewState.getBoolean(KEY_CONTROLS_VISIBLE, true)
        if (isControlsVisible) {
            view.appBar.visible()
            view.footer.visible()
        } else {
            view.appBar.invisible()
            view.footer.invisible()
        }
    }

    // Acts only when the map is switched off: it whitens the icon and hides the border. A shown
    // map is left as it is.
    private fun hideMapIfNeeded(view: View) {
        if (!mapIsShown) {
            view.mapIcon?.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            view.mapBorder?.invisible()
        }
    }

    // Implemented by the controller that opened this screen; told on back whether the stream ended
    // stopped, and for which channel.
    interface VideoListener {
        fun videoStopped(isStopped: Boolean, chId: Int)
    }

    // Keys shared by args and saved state. Delays are in milliseconds: 3.5 s before auto-hide, 300
    // ms for control and map moves, 150 ms for the map toggle.
    companion object {
        const val KEY_SHOW_MAP = "KEY_SHOW_MAP"
        const val KEY_CAMERA_NAME = "KEY_CAMERA_NAME"
        const val KEY_STREAM_LINK = "KEY_STREAM_LINK"
        const val KEY_UNIT_ID = "KEY_UNIT_ID"
        const val KEY_CHANNEL_ID = "KEY_CHANNEL_ID"
        const val KEY_CONTROLS_VISIBLE = "KEY_CONTROLS_VISIBLE"
        const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        const val HIDE_CONTROLS_DELAY_MILLIS = 3500L
        const val ANIMATION_DURATION_MILLIS = 300L
        const val TOGGLE_MAP_ANIMATION_DURATION_MILLIS = 150L
    }

    // True between touch down and up on the map overlay.
    private var isDragging = false

    // Checks everything again at run time, because the view may be gone, the bars already hidden
    // or a drag underway when the delay ends.
    private val hideControlsRunnable = Runnable {
        if (!isAnimating) {
            view?.let {
                if (it.appBar != null && it.appBar.visibility == View.VISIBLE) {
                    if (!isDragging) hideControls()
                }
            }
        }
    }
}
