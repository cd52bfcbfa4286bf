package com.jalberix.wialon.presentation.support

import android.view.View
import android.widget.PopupMenu
import com.jalberix.wialon.R

/**
 * The report interval presets (today, yesterday, week, month) as a menu at this view.
 */
fun View.showReportsIntervalsActions(listener: PopupMenu.OnMenuItemClickListener) = PopupMenu(context, this).run {
    inflate(R.menu.reports_intervals)
    setOnMenuItemClickListener(listener)
    show()
}
