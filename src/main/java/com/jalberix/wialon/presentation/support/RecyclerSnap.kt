package com.jalberix.wialon.presentation.support

import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** Puts the item in the middle of the list (a snap mode beside LinearSmoothScroller's). */
const val SNAP_TO_CENTER = 2

/** Scrolls smoothly to the item: to the list's start, end or middle, or (SNAP_TO_ANY) just into view. */
fun smoothSnapToPosition(recyclerView: RecyclerView, position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_ANY) {
    if (position !in 0 until (recyclerView.adapter?.itemCount ?: 0)) return
    recyclerView.layoutManager?.startSmoothScroll(object : LinearSmoothScroller(recyclerView.context) {
        override fun getHorizontalSnapPreference() = if (snapMode == SNAP_TO_CENTER) SNAP_TO_ANY else snapMode

        override fun getVerticalSnapPreference() = horizontalSnapPreference

        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
            if (snapMode == SNAP_TO_CENTER) (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
            else super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
    }.apply { targetPosition = position })
}

/** The width of the screen the view is on, in pixels. */
val View.screenWidth: Int get() = resources.displayMetrics.widthPixels
