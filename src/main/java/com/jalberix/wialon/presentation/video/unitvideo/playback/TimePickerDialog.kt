/*
 * A Conductor controller, shown as a dialog, lets the user set the time of one end of an interval
 * and sends the result in milliseconds to its target controller. Both constructors fill the same
 * fields: one from values, which it also writes into args, and one from a restored args Bundle.
 * onCreateView loads the pickers from the shared dateTime Calendar, and their listeners change
 * that Calendar in place. OK reports isFrom and dateTime's millis to the target and pops the
 * dialog, while the dismiss button or a tap on the outer frame only pops it.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CalendarView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import java.util.Calendar

/**
 * The bounds on T make the listener both a Controller, so it can be the targetController, and an
 * OnTimeChanged, so the OK handler can cast it back and call it.
 */
class TimePickerDialog<T> : Controller where T : Controller, T : TimePickerDialog.OnTimeChanged {
    private var isFrom = true
    /**
     * This holds the same Calendar object that the value constructor receives, and both picker
     * listeners change it in place.
     */
    private lateinit var dateTime: Calendar
    private var minTime: Long? = null
    private var maxTime: Long? = null
    private var isDateMode: Boolean = false

    /**
     * -1 marks a missing bound, so args without ARG_MIN_TIME give getLong → -1 → minTime = null; a
     * real bound of exactly -1 ms would also read as null.
     */
    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
        isFrom = args.getBoolean(ARG_IS_FROM)
        minTime = args.getLong(ARG_MIN_TIME, -1)
        if (minTime == -1L) minTime = null
        maxTime = args.getLong(ARG_MAX_TIME, -1)
        if (maxTime == -1L) maxTime = null
    }

    /**
     * The bounds are written only when they are non-null, which matches the -1 default that the
     * Bundle constructor reads back.
     */
    constructor(dateTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, listener: T) : super() {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime
        args.putSerializable(ARG_DATE_TIME, dateTime)
        args.putBoolean(ARG_IS_FROM, isFrom)
        minTime?.let {
            args.putLong(ARG_MIN_TIME, it)
        }
        maxTime?.let {
            args.putLong(ARG_MAX_TIME, it)
        }
        targetController = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = container._inflate(R.layout.controller_date_time_picker)
        val btnSwitch = view.findViewById<Button>(R.id.switchButton)

        //disable switching
        btnSwitch.gone()
        // OK reports whatever the listeners last wrote into dateTime, then removes this
        // controller.
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (targetController as OnTimeChanged).timeChanged(isFrom, dateTime.timeInMillis)
                router.popController(this@TimePickerDialog)
            }
        })
        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                router.popController(this@TimePickerDialog)
            }
        })
        // A tap on the backdrop frame closes the dialog just as dismiss does, with nothing
        // reported.
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                router.popController(this@TimePickerDialog)
            }
        })
        // The CalendarView limits take epoch millis straight from maxTime and minTime and are set
        // before its date is set below.
        maxTime?.let {
            view.findViewById<CalendarView>(R.id.datePicker).maxDate = it
        }
        minTime?.let {
            view.findViewById<CalendarView>(R.id.datePicker).minDate = it
        }

        view.findViewById<TextView>(R.id.tv_title).text = if (isFrom)
            resources!!.getString(R.string.start_of_interval)
        else resources!!.getString(R.string.end_of_interval)
        // API 23 added the hour and minute properties, and older versions use the deprecated
        // currentHour and currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById<TimePicker>(R.id.timePicker).hour = dateTime[Calendar.HOUR_OF_DAY]
            view.findViewById<TimePicker>(R.id.timePicker).minute = dateTime[Calendar.MINUTE]
        } else {
            view.findViewById<TimePicker>(R.id.timePicker).currentHour = dateTime[Calendar.HOUR_OF_DAY]
            view.findViewById<TimePicker>(R.id.timePicker).currentMinute = dateTime[Calendar.MINUTE]
        }
        // The picker shows 12- or 24-hour time to match the device setting.
        view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(DateFormat.is24HourFormat(view.context))
        view.findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
            override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
                var isMutable = true //keeps the time from going before the minimum time
                if (minTime != null) { // для режима времени- защита чтобы первая отметка времени не была >, чем вторая
                    minTime!!
                    val minCalendar = Calendar.getInstance()
                    minCalendar.timeInMillis = minTime!!
                    val minHourOfDay = minCalendar[Calendar.HOUR_OF_DAY]
                    val minMinute = minCalendar[Calendar.MINUTE]
                    // The clamp applies only on the minimum's own date. minCalendar uses the device
                    // time zone, and the caller shifts minTime so that it reads the server's wall
                    // clock there, as dateTime does in its own zone.
                    if (minCalendar[Calendar.YEAR] == dateTime[Calendar.YEAR] && minCalendar[Calendar.DAY_OF_YEAR] == dateTime[Calendar.DAY_OF_YEAR]) { //если в минимальное время неверное - установить минимальое время
                        // Example: the minimum is 09:30 on the same day, and the user picks 09:15,
                        // so 9 == 9 and 15 < 30. The picker goes back to 09:30, and dateTime is
                        // left unchanged in this call.
                        if (hourOfDay < minHourOfDay || hourOfDay == minHourOfDay && minute < minMinute) { //before previous record
                            isMutable = false
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                view.findViewById<TimePicker>(R.id.timePicker).hour = minHourOfDay
                                view.findViewById<TimePicker>(R.id.timePicker).minute = minMinute
                            } else {
                                view.findViewById<TimePicker>(R.id.timePicker).currentHour = minHourOfDay
                                view.findViewById<TimePicker>(R.id.timePicker).currentMinute = minMinute
                            }
                        }
                    }
                }
                if (isMutable) {
                    dateTime[Calendar.HOUR_OF_DAY] = hourOfDay
                    dateTime[Calendar.MINUTE] = minute
                    // An end time gets second 59 so that the interval covers the whole chosen
                    // minute, and a start time gets second 0.
                    dateTime[Calendar.SECOND] = if (isFrom) 0 else 59
                }
            }
        })
        //find time zone offset between smartphone and server
        val rawOffset = Calendar.getInstance().getTimeZone().rawOffset - dateTime.timeZone.rawOffset
        // Example: the device is at UTC+3 and dateTime's zone is UTC+0, so rawOffset is 3 h in ms
        // and the calendar is set to dateTime's millis minus 3 h. rawOffset leaves out daylight
        // saving.
        view.findViewById<CalendarView>(R.id.datePicker).date = dateTime.timeInMillis - rawOffset
        view.findViewById<CalendarView>(R.id.datePicker).setOnDateChangeListener(object : CalendarView.OnDateChangeListener {
            override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
                // Only the date fields change here, so the hour and minute already chosen stay as
                // they are. month arrives zero-based, as Calendar expects.
                dateTime[Calendar.YEAR] = year
                dateTime[Calendar.MONTH] = month
                dateTime[Calendar.DAY_OF_MONTH] = dayOfMonth
            }
        })
        // While isDateMode is false, the time picker is visible and the calendar is hidden.
        setVisible(!isDateMode, view.findViewById<TimePicker>(R.id.timePicker)) // способ настройки с несколькими view
        setVisible(isDateMode, view.findViewById<CalendarView>(R.id.datePicker)) // способ настройки с несколькими view
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    /**
     * The target must implement this interface. It receives which end of the interval changed and
     * the new epoch millis.
     */
    interface OnTimeChanged {
        fun timeChanged(isFrom: Boolean, dateTime: Long)
    }

    /**
     * These are the keys for the args Bundle, in which the min and max entries are optional.
     */
    companion object {
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_IS_FROM = ".is_from"
        private const val ARG_MAX_TIME = ".max_time"
        private const val ARG_MIN_TIME = ".min_time"
    }
}
