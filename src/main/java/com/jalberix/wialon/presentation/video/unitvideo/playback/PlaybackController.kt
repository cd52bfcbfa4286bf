/*
 * Lets the user pick a day, a start and end time and a camera for one unit, then asks the
 * presenter to load playback for that span. setServerTime must run first: it sets the shared
 * calendar's zone and fills any unset interval end with the whole current server day. The date and
 * time pickers report back through dateChanged and timeChanged, which rewrite intervalFrom and
 * intervalTo in the server zone. The camera choice lives in selectedId and cameraName, kept in
 * line with the unit's available cameras by updateSelectCameraButton and onCameraSelectorUpdate. A
 * request shows the loader and disables the button until playBackOk or playBackError undoes both.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView
import java.util.Calendar

class PlaybackController(private var unit: UnitModel?) :
    BaseViewStateController<PlaybackContract.ContractView, PlaybackContract.Presenter, PlaybackState>(),
    PlaybackContract.ContractView,
    TimePickerDialog.OnTimeChanged,
    DatePickerDialog.OnDateChanged, CameraSelectorController.CameraSelectorUpdateListener {

    /**
     * Interval bounds in epoch milliseconds; both stay null until setServerTime fills them, and
     * the pickers and request button do nothing while they are null.
     */
    private var intervalFrom: Long? = null
    private var intervalTo: Long? = null
    /**
     * Id of the chosen camera; null whenever the unit has no available camera.
     */
    private var selectedId: Int? = null
    var cameraName: String? = null

    /**
     * Date text built in setDate, later joined with the camera name as the fullscreen title in
     * playBackOk.
     */
    private var simpleDateString: String = ""
    private var serverTime: ServerTime? = null
    /**
     * Calendar handed to the pickers; each select method loads it with the interval start or end
     * before a picker opens.
     */
    private val dateAndTime: Calendar = Calendar.getInstance()
    var showProgress = true
    var clickProcessing: Boolean = false

    init {
        // Stores the unit under "unit" so the Bundle constructor can rebuild this controller from
        // its args.
        args.putParcelable("unit", unit)
    }

    override fun createPresenter(): PlaybackContract.Presenter {
        return component.getPlaybackPresenter()
    }

    /**
     * Only the ends that are still null are filled, so an interval the user already chose survives
     * a later server time update; for example, a server time of 14:20 gives 00:00:00.000 to
     * 23:59:59.999 of that server day.
     */
    override fun setServerTime(time: ServerTime) {
        this.serverTime = time
        dateAndTime.setTimeZone(this.serverTime!!.timeZone)

        if (intervalFrom == null) {
            setFromTime(this.serverTime!!.timeInMs, false)
            setDate(this.serverTime!!.timeInMs)
        }

        if (intervalTo == null) {
            setToTime(this.serverTime!!.timeInMs, false)
        }
    }

    override fun createViewState() =
        PlaybackState()

    override fun onNewViewStateInstance() {
        presenter.getServerTime()
    }

    /**
     * Clearing both ends makes the next setServerTime reset the interval to the current server
     * day.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        intervalFrom = null
        intervalTo = null
        presenter.getServerTime()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_playback, container, false)

        view.findViewById<TextView>(R.id.dateTextView).setOnClickListener { selectDate() }
        view.findViewById<TextView>(R.id.fromTextView).setOnClickListener { selectIntervalFrom() }
        view.findViewById<TextView>(R.id.fromTimeTextView).setOnClickListener { selectIntervalFrom() }
        view.findViewById<TextView>(R.id.toTimeTextView).setOnClickListener { selectIntervalTo() }
        view.findViewById<TextView>(R.id.toTextView).setOnClickListener { selectIntervalTo() }

        view.findViewById<Button>(R.id.requestButton).setOnClickListener {
            // Until the server time has set the interval and a camera is chosen, a tap asks nothing.
            if (intervalFrom == null || intervalTo == null || serverTime == null || selectedId == null) return@setOnClickListener
            enableExecuteButton(false)
            showLoader(true)
            // The end is clamped to the server's current time, so with the default end of
            // 23:59:59.999 and a server time of 14:20, the request ends at 14:20.
            val toTime = if (this.intervalTo!! <= this.serverTime!!.timeInMs) this.intervalTo else this.serverTime!!.timeInMs
            presenter.loadPlayback(unit!!, this.intervalFrom!!, toTime!!, selectedId!!)
        }
        view.findViewById<TitleSubtitleView>(R.id.cameraView).setOnClickListener {
            // Without an available camera there is none to choose.
            selectedId?.let { presenter.showCameraSelectorDialog(unit!!.videoSettings!!, it, this) }
        }
        enableExecuteButton(true)
        updateSelectCameraButton(false, view)
        return view
    }

    override fun update(isActive: Boolean) {
        activity ?: return
        if (!isActive) {
            return
        }
        // True only when a camera list exists and none of its cameras is available; a missing list
        // counts as not empty.
        val isEmptyAvailableCams = unit?.videoSettings?.cameras?.any { it.isAvailable }?.not() ?: false
        enableExecuteButton(!isEmptyAvailableCams)
        view?.run {
            // With no available camera, the button is disabled and the progress frame is shown
            // with its spinner hidden.
            findViewById<FrameLayout>(R.id.progressFrame).visibility = if (isEmptyAvailableCams) View.VISIBLE else View.GONE
            findViewById<ProgressBar>(R.id.progress).visibility = if (!isEmptyAvailableCams) View.VISIBLE else View.GONE
            updateSelectCameraButton(false, this)
        }
    }

    override fun onCameraSelectorUpdate(selectedCamId: Int, cameraName: String) {
        selectedId = selectedCamId
        this.cameraName = cameraName
        view?.run {
            updateSelectCameraButton(true, this)
        }
    }

    /**
     * With afterSelectDialog true, only the label is refreshed. Otherwise the selection is
     * reconciled with the available cameras: none clears it, a missing selected id falls back to
     * the first available camera, and a still-present id only refreshes the name when it differs.
     */
    private fun updateSelectCameraButton(afterSelectDialog: Boolean, view: View) {
        // Falls back to a generic "camera <id>" label when the name is missing
        fun String?.orDefaultCameraName(): String {
            return if (this.isNullOrBlank()) {
                "${activity?.getString(R.string.cam)} $selectedId"
            } else {
                this
            }
        }
        if (afterSelectDialog) {
            view.findViewById<TitleSubtitleView>(R.id.cameraView)?.subtitle = cameraName.orDefaultCameraName()
        } else {
            val cams = unit?.videoSettings?.cameras?.filter { it.isAvailable }
            if (cams.isNullOrEmpty()) {
                selectedId = null
                cameraName = null
                view.findViewById<TitleSubtitleView>(R.id.cameraView)?.subtitle = ""
            } else if (cams.firstOrNull { it.id == selectedId } == null) {
                selectedId = cams.first().id
                cameraName = cams.first().name
                view.findViewById<TitleSubtitleView>(R.id.cameraView)?.subtitle = cameraName.orDefaultCameraName()
            } else {
                val name = cams.firstOrNull { it.id == selectedId }?.name.orDefaultCameraName()
                if (cameraName != name) {
                    cameraName = name
                    view.findViewById<TitleSubtitleView>(R.id.cameraView)?.subtitle = name
                }
            }
        }
    }

    public companion object {
        /**
         * Two spaces, a bar and two spaces, put in front of each time label.
         */
        public const val TIME_SEPARATOR: String = "${"  "}|${"  "}"
    }

    public constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel)

    override fun dateChanged(dateTime: Long) {
        setDate(dateTime)
    }

    /**
     * Moving the start past the end pushes the end up to the start; a new end is taken as given,
     * since the end picker already gets the start as its minimum.
     */
    override fun timeChanged(isFrom: Boolean, dateTime: Long) {
        if (isFrom) {
            setFromTime(dateTime, true)
            if (intervalTo != null && intervalTo!! < dateTime) {
                setToTime(dateTime, true)
            }
        } else {
            setToTime(dateTime, true)
        }
    }

    /**
     * Does nothing until the server time has set the interval.
     */
    private fun selectDate() {
        if (this.intervalFrom == null) {
            return
        }
        dateAndTime.timeInMillis = this.intervalFrom!!;
        showDatePicker()
    }

    private fun selectIntervalFrom() {
        if (this.intervalFrom == null) {
            return
        }
        dateAndTime.timeInMillis = this.intervalFrom!!;
        showTimePicker(true)
    }

    private fun selectIntervalTo() {
        if (this.intervalTo == null) {
            return
        }

        dateAndTime.timeInMillis = this.intervalTo!!;
        showTimePicker(false)
    }

    /**
     * With isUseTime false the time is snapped to midnight in the server zone. This throws if
     * serverTime or the view is null, so it must run only after setServerTime while the view
     * exists.
     */
    fun setFromTime(time: Long, isUseTime: Boolean) {
        val fromTime = Calendar.getInstance(this.serverTime!!.timeZone)
        fromTime.timeInMillis = time

        if (!isUseTime) {
            fromTime[Calendar.HOUR_OF_DAY] = 0
            fromTime[Calendar.MINUTE] = 0
            fromTime[Calendar.SECOND] = 0
            fromTime[Calendar.MILLISECOND] = 0
        }

        this.intervalFrom = fromTime.timeInMillis
        this.view?.findViewById<TextView>(R.id.fromTimeTextView)!!
            .text = TIME_SEPARATOR + TimeUtils.timeFormat(this.view?.context!!, this.intervalFrom!!, this.serverTime!!.timeZone)
    }

    /**
     * With isUseTime false the time is snapped to 23:59:59.999 in the server zone, which makes the
     * default interval cover the whole day.
     */
    fun setToTime(time: Long, isUseTime: Boolean) {
        val toTime = Calendar.getInstance(this.serverTime!!.timeZone)
        toTime.timeInMillis = time

        if (!isUseTime) {
            toTime[Calendar.HOUR_OF_DAY] = 23
            toTime[Calendar.MINUTE] = 59
            toTime[Calendar.SECOND] = 59
            toTime[Calendar.MILLISECOND] = 999
        }

        this.intervalTo = toTime.timeInMillis
        this.view?.findViewById<TextView>(R.id.toTimeTextView)!!
            .text = TIME_SEPARATOR + TimeUtils.timeFormat(this.view?.context!!, this.intervalTo!!, this.serverTime!!.timeZone)
    }

    /**
     * The date label and simpleDateString use two variants of the same format, differing in the
     * last argument; then both interval ends move to the picked day.
     */
    fun setDate(time: Long) {
        val date = Calendar.getInstance(this.serverTime!!.timeZone)
        date.timeInMillis = time
        this.simpleDateString = TimeUtils.dayOfWeekDateFormat(this.view?.context!!, date.timeInMillis, this.serverTime!!.timeZone, false)
        this.view?.findViewById<TextView>(R.id.dateTextView)!!.text = TimeUtils.dayOfWeekDateFormat(this.view?.context!!, date.timeInMillis, this.serverTime!!.timeZone)

        if (this.intervalFrom != null) {
            val fromDay = Calendar.getInstance(this.serverTime!!.timeZone)
            fromDay.timeInMillis = this.intervalFrom!!
            // Only the date is replaced, so the interval keeps its time of day and moves to the
            // picked date.
            fromDay.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))

            this.intervalFrom = fromDay.timeInMillis
        }

        if (this.intervalTo != null) {
            val toDay = Calendar.getInstance(this.serverTime!!.timeZone)
            toDay.timeInMillis = this.intervalTo!!
            toDay.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))

            this.intervalTo = toDay.timeInMillis
        }
    }

    /**
     * A disabled button is also dimmed to half alpha.
     */
    override fun enableExecuteButton(isEnable: Boolean) {
        this.view?.findViewById<Button>(R.id.requestButton)?.isEnabled = isEnable
        this.view?.findViewById<Button>(R.id.requestButton)?.alpha = if (isEnable) 1f else 0.5f
    }

    override fun showLoader(isNeedToShow: Boolean) {
        if (isNeedToShow) {
            this.view?.findViewById<FrameLayout>(R.id.progressFrame)?.visible()
        } else {
            this.view?.findViewById<FrameLayout>(R.id.progressFrame)?.gone()
        }
    }

    /**
     * Undoes the loader and button state set by the request click before showing the error.
     */
    override fun playBackError() {
        showLoader(false)
        enableExecuteButton(true)
        showErrorAlert(this.resources?.getString(R.string.error_playback_load_interval) ?: "")
    }

    /**
     * Needs a selected camera; the title is the camera name followed by the picked date.
     */
    override fun playBackOk(videoTimeline: VideoTimelineDomain) {
        showLoader(false)
        enableExecuteButton(true)
        presenter.showFullscreen(videoTimeline, unit!!.id, selectedId!!, "$cameraName, $simpleDateString")
    }

    /**
     * The offset is device raw offset minus server raw offset, with daylight saving ignored; with
     * the device at UTC+3 and the server at UTC+1, 7,200,000 ms are taken off the server's current
     * time before it is passed to the picker.
     */
    private fun showDatePicker() {
        val currentTimeZone = Calendar.getInstance().timeZone
        val gmtOffset = (currentTimeZone.rawOffset - serverTime!!.timeZone.rawOffset)
        presenter.showDatePicker(dateAndTime, serverTime!!.timeInMs - gmtOffset, this)
    }

    private fun showTimePicker(isFrom: Boolean) {
        val currentTimeZone = Calendar.getInstance().timeZone
        // The device's offset at the start, daylight saving included, so that the minimum reads
        // the server's wall clock in the device zone.
        val gmtOffset = (currentTimeZone.getOffset(intervalFrom ?: serverTime!!.timeInMs) - serverTime!!.timeZone.rawOffset)
        // The start picker gets only an upper bound, the server's current time, and only once an
        // end exists. The end picker gets the start as its lower bound and the current time as its
        // upper bound, both shifted by the same offset. Unset bounds stay null.
        var minTime: Long? = null
        var maxTime: Long? = null

        if (isFrom) {
            if (intervalTo != null) {
                minTime = null
                maxTime = serverTime!!.timeInMs - gmtOffset
            }
        } else {
            if (intervalFrom != null) {
                minTime = intervalFrom!! - gmtOffset
                maxTime = serverTime!!.timeInMs - gmtOffset
            }
        }

        presenter.showTimePicker(dateAndTime, isFrom, minTime, maxTime, this)
    }

    /**
     * Only asks the presenter to abort; the loader and button state are left as they are here.
     */
    fun stopRequest() {
        presenter.abortRequest()
    }

}
