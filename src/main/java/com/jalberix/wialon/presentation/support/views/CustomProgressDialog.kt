package com.jalberix.wialon.presentation.support.views

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.jalberix.wialon.presentation.MainActivity

/**
 * A spinner laid over rootView, which must be a ViewGroup; it takes the touches while shown.
 */
class CustomProgressDialog(activity: MainActivity, private val rootView: View) {

    private val overlay = FrameLayout(activity).apply {
        isClickable = true
        addView(ProgressBar(activity), FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun show(isShow: Boolean) {
        val parent = rootView as? ViewGroup ?: return
        if (isShow) {
            if (overlay.parent == null) {
                parent.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        } else {
            parent.removeView(overlay)
        }
    }
}
