/*
 * Shows a dialog controller for picking one end of a time interval: a date on a calendar and an
 * hour and minute on a time picker, with a button that switches between the two. Both constructors
 * fill the same fields, and the Calendar-based one also writes them into args so that the Bundle
 * constructor can rebuild the dialog. The picker listeners edit dateTime in place, and a time
 * before minTime is pushed back to it on minTime's own day. OK passes the final millis and isFrom
 * to the target controller, which must implement OnDateTimeChanged, and then pops the dialog.
 */
package com.jalberix.wialon.presentation.reports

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import java.util.Calendar

/**
 * T must be both a Controller, so it can be the target controller, and an OnDateTimeChanged, so
 * the OK click can call it.
 */
class DateTimePickerDialog<T> : Controller where T : Controller, T : DateTimePickerDialog.OnDateTimeChanged {

    /**
     * Flipped by the switch button, which then sets both pickers' visibility and the button label
     * from it.
     */
    private var isDateMode: Boolean = true
    private var isFrom: Boolean = true
    private var minTime: Long? = null
    private var maxTime: Long? = null
    /**
     * Both picker listeners write into this calendar and OK reads its millis. In the first
     * constructor it is the caller's own Calendar object, so the caller sees the edits.
     */
    private lateinit var dateTime: Calendar

    constructor(
        dateTime: Calendar,
        isFrom: Boolean,
        minTime: Long?,
        maxTime: Long?,
        listener: T
    ): super() {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime
        // Saved so the Bundle constructor can restore the same state; min and max are stored only
        // when present.
        args.putSerializable(ARG_DATE_TIME, dateTime)
        args.putBoolean(ARG_IS_FROM, isFrom)
        minTime?.let { args.putLong(ARG_MIN_TIME, it) }
        maxTime?.let { args.putLong(ARG_MAX_TIME, it) }
        // Conductor keeps the listener as the target controller, and the OK click casts it back to
        // OnDateTimeChanged.
        targetController = listener
    }

    @Suppress("unused")
    constructor(args: Bundle): super(args) {
        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
        isFrom = args.getBoolean(ARG_IS_FROM)

        // A value of -1 marks an absent bound, so a bound stored as exactly -1 ms also comes back
        // as null.
        minTime = args.getLong(ARG_MIN_TIME, -1)
        if (minTime == -1L) {
            minTime = null
        }

        maxTime = args.getLong(ARG_MAX_TIME, -1)
        if (maxTime == -1L) {
            maxTime = null
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_date_time_picker)
        // The label names the other mode, so while the calendar is in use it shows the time.
        view.findViewById<Button>(R.id.switchButton).text = TimeUtils.timeFormat(view.context, dateTime.timeInMillis, dateTime.timeZone)

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            (targetController as OnDateTimeChanged).dateTimeChanged(isFrom, dateTime.timeInMillis)
            router.popController(this)
        }
        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            router.popController(this)
        }
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            router.popController(this)
        }
        // These bounds apply only to the calendar and only when given; the time picker's lower
        // bound is handled in its listener.
        maxTime?.let {
            view.findViewById<CalendarView>(R.id.datePicker).maxDate = it
        }
        minTime?.let {
            view.findViewById<CalendarView>(R.id.datePicker).minDate = it
        }
        view.findViewById<TextView>(R.id.tv_title).text = resources!!
                .getString(if (isFrom) {
                    R.string.start_of_interval
                } else {
                    R.string.end_of_interval
                })

        // Setters for hour and minute exist from API 23; older versions use currentHour and
        // currentMinute instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById<TimePicker>(R.id.timePicker).hour = dateTime.get(Calendar.HOUR_OF_DAY)
            view.findViewById<TimePicker>(R.id.timePicker).minute = dateTime.get(Calendar.MINUTE)
        } else {
            view.findViewById<TimePicker>(R.id.timePicker).currentHour = dateTime.get(Calendar.HOUR_OF_DAY)
            view.findViewById<TimePicker>(R.id.timePicker).currentMinute = dateTime.get(Calendar.MINUTE)
        }
        view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(DateFormat.is24HourFormat(view.context))
        // A time earlier than minTime is pushed back to minTime's hour and minute, but only when
        // the selected date is minTime's. dateTime is not changed on that pass.
        view.findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener { view, hourOfDay, minute ->
            if (minTime != null) {
                // minTime is split into an hour and a minute in the device's default time zone.
                val cal = Calendar.getInstance()
                cal.timeInMillis = minTime!!
                val minHour = cal.get(Calendar.HOUR_OF_DAY)
                val minMinute = cal.get(Calendar.MINUTE)
                if (cal.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == dateTime.get(Calendar.DAY_OF_YEAR)) {
                    if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view.findViewById<TimePicker>(R.id.timePicker).hour = minHour
                            view.findViewById<TimePicker>(R.id.timePicker).minute = minMinute
                        } else {
                            view.findViewById<TimePicker>(R.id.timePicker).currentHour = minHour
                            view.findViewById<TimePicker>(R.id.timePicker).currentMinute = minMinute
                        }
                        return@setOnTimeChangedListener
                    }
                }
            }

            // For example, picking 14:30 stores 14:30:00 for the start of the interval and
            // 14:30:59 for the end, so an end bound covers the whole minute.
            dateTime[Calendar.HOUR_OF_DAY] = hourOfDay
            dateTime[Calendar.MINUTE] = minute
            dateTime[Calendar.SECOND] = if (isFrom) 0 else 59
        }

        // For example, with the device at UTC+3 and dateTime at UTC, diff is 10,800,000 ms, so the
        // calendar is set three hours earlier. rawOffset leaves out daylight saving.
        val currentTimeZone = Calendar.getInstance()
        val diff = currentTimeZone.timeZone.rawOffset - dateTime.timeZone.rawOffset

        view.findViewById<CalendarView>(R.id.datePicker).date = dateTime.timeInMillis - diff
        view.findViewById<CalendarView>(R.id.datePicker).setOnDateChangeListener { _, year, month, dayOfMonth ->
            dateTime[Calendar.YEAR] = year
            dateTime[Calendar.MONTH] = month
            dateTime[Calendar.DAY_OF_MONTH] = dayOfMonth
        }
        view.findViewById<Button>(R.id.switchButton).setOnClickListener {
            // The mode is toggled first so that the visibility and label below read the new mode.
            isDateMode = !isDateMode
            // add animation
            val transition1 = Fade()
            transition1.duration = 300
            transition1.addTarget(R.id.timePicker)

            TransitionManager.beginDelayedTransition(view.findViewById<ConstraintLayout>(R.id.dialog_container), transition1)
            setVisible(!isDateMode, view.findViewById<TimePicker>(R.id.timePicker))

            val transition2 = Fade()
            transition2.duration = 300
            transition2.addTarget(R.id.datePicker)

            // A second delayed transition on the same root in one frame is ignored, so this one
            // runs on the pickers' own parent.
            TransitionManager.beginDelayedTransition(view.findViewById<CalendarView>(R.id.datePicker).parent as ViewGroup, transition2)
            setVisible(isDateMode, view.findViewById<CalendarView>(R.id.datePicker))

            (view.findViewById<Button>(R.id.switchButton)).apply button@ {
                // In date mode the label shows the time, and in time mode it shows the date, both
                // taken from the edited dateTime.
                if (isDateMode) {
                    this@button.text = TimeUtils.timeFormat(view.context!!, dateTime.timeInMillis, dateTime.timeZone)
                } else {
                    this@button.text = TimeUtils.dateFormat(view.context!!, dateTime.timeInMillis, dateTime.timeZone)
                }
            }
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    companion object {
        /**
         * Keys into args; each value is written by the first constructor and read by the Bundle
         * one.
         */
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_IS_FROM  = ".is_from"
        private const val ARG_MAX_TIME  = ".max_time"
        private const val ARG_MIN_TIME  = ".min_time"
    }

    interface OnDateTimeChanged {
        /**
         * Receives which end was edited and the chosen instant in epoch milliseconds.
         */
        fun dateTimeChanged(isFrom: Boolean, dateTime: Long)
    }
}
