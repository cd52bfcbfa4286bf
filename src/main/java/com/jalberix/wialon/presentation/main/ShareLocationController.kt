/*
 * Dialog controller for choosing how long a shared location link stays valid. Both the fixed
 * choices and the time picker turn into a duration in seconds, which goes to the presenter along
 * with the unit ids. The presenter answers through onLocatorUrlCreated, which opens a share
 * chooser for the link or shows an error toast, then closes this controller either way. The unit
 * ids are kept in args so that the Bundle constructor can rebuild the controller.
 */
package com.jalberix.wialon.presentation.main

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.showToast
import com.jalberix.wialon.presentation.support.toStringWithLocale

class ShareLocationController(val unitId: LongArray) :
        BaseController<ShareLocationContract.ContractView, ShareLocationContract.Presenter>(),
        ShareLocationContract.ContractView {

    companion object {
        private const val ARG_UNIT_ID = "UnitId"
        private const val DEFAULT_CUSTOM_HOUR = 6
        private const val DEFAULT_CUSTOM_MINUTES = 0
    }

    /**
     * A missing array becomes an empty one rather than null.
     */
    constructor(args: Bundle) : this(args.getLongArray(ARG_UNIT_ID) ?: LongArray(0))

    init {
        args.putLongArray(ARG_UNIT_ID, unitId)
    }

    override fun createPresenter(): ShareLocationPresenter {
        return component.getShareLocationPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val root = container._inflate(R.layout.controller_share_location)
        root.findViewById<TextView>(R.id.hour1).setOnClickListener(listener)
        root.findViewById<TextView>(R.id.hour1).text = resources?.getQuantityString(R.plurals.intervalInHours, 1, 1.toStringWithLocale())
        root.findViewById<TextView>(R.id.hour3).setOnClickListener(listener)
        root.findViewById<TextView>(R.id.hour3).text = resources?.getQuantityString(R.plurals.intervalInHours, 3, 3.toStringWithLocale())
        root.findViewById<TextView>(R.id.customPeriod).setOnClickListener { showTimePicker() }
        root.findViewById<TextView>(R.id.day).setOnClickListener(listener)
        root.findViewById<TextView>(R.id.week).setOnClickListener(listener)
        root.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener { router.popController(this) }

        return root
    }

    /**
     * Shared by the fixed-duration views, whose tag must be a String of digits giving the duration
     * in seconds. isPressed is never reset, so every tap on these views after the first is
     * ignored. The custom period path does not check it.
     */
    val listener = object : View.OnClickListener {
        var isPressed = false

        override fun onClick(v: View) {
            if (isPressed) {
                return
            }

            isPressed = true
            createLocatorToken((v.tag as String).toLong())
        }
    }

    override fun onLocatorUrlCreated(url: String) {
        // An empty url is how the presenter reports failure.
        if (url.isNotEmpty()) {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, url)
            }
            activity?.startActivity(Intent.createChooser(shareIntent, ""))
        } else {
            showToast(activity, activity?.getString(R.string.error_create_link))
        }
        router.popController(this)
    }

    private fun createLocatorToken(timeInSec: Long) {
        presenter.createLocatorUrl(timeInSec, unitId)
    }

    private fun showTimePicker() {
        // The picked hours and minutes become seconds, so 1:30 gives (60 + 30) * 60 = 5400. The
        // dialog opens at 6:00 in 24-hour mode.
        val picker = TimePickerDialog(activity, R.style.TimePickerDialogTheme,
                TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                    createLocatorToken((hour * 60L + minute) * 60)
                }, DEFAULT_CUSTOM_HOUR, DEFAULT_CUSTOM_MINUTES, true)
        picker.setTitle(activity?.getString(R.string.dialog_link_duration_title))
        picker.show()
    }
}
