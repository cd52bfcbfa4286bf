/*
 * Shows a date picker for a Calendar, optionally capped at a latest time, and on OK sends the
 * chosen instant in milliseconds to the target controller. The first constructor also writes the
 * Calendar and the cap into args so that the Bundle constructor can restore them. onCreateView
 * wires the buttons and fills both pickers from dateTime. It shows only the date picker, since
 * isDateMode stays true. Picked days are written into dateTime, and the target learns of them only
 * when OK is pressed.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_date_time_picker.view.*

import java.util.Calendar

class DatePickerDialog<T> : Controller where T : Controller, T : DatePickerDialog.OnDateChanged {
    companion object {
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_MAX_TIME = ".max_time"
    }

    private lateinit var dateTime: Calendar
    private var isDateMode: Boolean = true
    private var maxTime: Long? = null

    constructor(dateTime: Calendar, maxTime: Long?, listener: T) {
        this.dateTime = dateTime
        args.putSerializable(ARG_DATE_TIME, dateTime)
        targetController = listener
        this.maxTime = maxTime
        if (maxTime != null) {
            args.putLong(ARG_MAX_TIME, maxTime)
        }
    }

    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
        // getLong gives 0 for a missing key, so the cap is read only when it was stored, and null
        // is left to mean no limit.
        if (args.containsKey(ARG_MAX_TIME)) {
            maxTime = args.getLong(ARG_MAX_TIME)
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_date_time_picker)
        view.switchButton.gone()
        // Sends dateTime as it stands, including any days picked since the dialog opened.
        view.btn_ok.setOnClickListener {
            (targetController as OnDateChanged).dateChanged(dateTime.timeInMillis)
            router.popController(this)
        }
        view.btn_dismiss.setOnClickListener {
            router.popController(this)
        }

        view.dialog_window.setOnClickListener {
            router.popController(this)
        }

        maxTime?.let {
            view.datePicker.maxDate = it
        }

        view.tv_title.text = resources!!.getString(R.string.date)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.timePicker.hour = dateTime.get(Calendar.HOUR_OF_DAY)
            view.timePicker.minute = dateTime.get(Calendar.MINUTE)
        } else {
            view.timePicker.currentHour = dateTime.get(Calendar.HOUR_OF_DAY)
            view.timePicker.currentMinute = dateTime.get(Calendar.MINUTE)
        }
        view.timePicker.setIs24HourView(DateFormat.is24HourFormat(view.context))
        view.timePicker.setOnTimeChangedListener { _, _, _ -> }

        // Shift so the calendar shows the date in dateTime's time zone
        val localTimeZone = Calendar.getInstance().timeZone
        // rawOffset ignores daylight saving. E.g. with local UTC+3 and dateTime in UTC the offset
        // is 3h, so 23:00 UTC on day D (02:00 local on D+1) is passed as 23:00 local on D, and the
        // calendar shows day D.
        val timeZoneOffset = localTimeZone.rawOffset - dateTime.timeZone.rawOffset
        view.datePicker.date = dateTime.timeInMillis - timeZoneOffset
        // Only year, month and day change; the hour, minute and zone of dateTime are kept, and the
        // picker's 0-based month matches Calendar.MONTH.
        view.datePicker.setOnDateChangeListener { view, year, month, dayOfMonth ->
            dateTime.set(Calendar.YEAR, year)
            dateTime.set(Calendar.MONTH, month)
            dateTime.set(Calendar.DATE, dayOfMonth)
        }

        setVisible(!isDateMode, view.timePicker)
        setVisible(isDateMode, view.datePicker)

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    interface OnDateChanged {
        fun dateChanged(dateTime: Long)
    }

}
