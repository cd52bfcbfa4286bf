/*
 * Small shared helpers: an empty-string constant, a null-guarded call, bottom-corner gesture
 * exclusion and Int/Boolean conversion.
 */
package com.jalberix.wialon

import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.jalberix.wialon.presentation.support.dpToPx

const val EMPTY: String = ""

/**
 * Calls f only for a non-null receiver; being inline, f may return from the enclosing function.
 */
inline fun <T : Any> T?.notNull(f: (T) -> Unit) {
    this?.let { f(it) }
}

/**
 * Shared across calls; each updateGestureExclusion clears and refills it.
 */
var exclusionRects = mutableListOf<Rect>()


fun updateGestureExclusion(activity: AppCompatActivity) {
    // System gesture exclusion exists only from API 29.
    if (Build.VERSION.SDK_INT < 29) {
        return
    }
    val displayMetrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

    exclusionRects.clear()
    // Exclude the bottom-left and bottom-right corners from system gestures
    exclusionRects.add(
        Rect(
            0, displayMetrics.heightPixels - dpToPx(100F),
            dpToPx(100F), displayMetrics.heightPixels
        )
    )
    // With heightPixels 2000, widthPixels 1080 and dpToPx(100F) giving 300, this is (780, 1700,
    // 1080, 2000).
    exclusionRects.add(
        Rect(
            displayMetrics.widthPixels - dpToPx(100F), displayMetrics.heightPixels - dpToPx(100F),
            displayMetrics.widthPixels, displayMetrics.heightPixels
        )
    )
    activity.findViewById<ViewGroup>(android.R.id.content).setSystemGestureExclusionRects(exclusionRects)
}


/**
 * Values above 0 give true, so the 1 that Boolean.toInt gives for true reads back as true.
 */
fun Int.toBoolean(): Boolean = this > 0

fun Boolean.toInt(): Int = if (this) 1 else 0
