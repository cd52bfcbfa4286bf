/*
 * Sets a view's visibility, with named forms for Java callers. It converts dp to pixels by the
 * system display's density, dropping any fraction.
 */
package com.jalberix.wialon.presentation.support

import android.content.res.Resources
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("invisibleView")
fun invisible(view: View) = view.invisible()

@JvmName("goneView")
fun gone(view: View) = view.gone()

/**
 * False means gone, so the view gives up its space in the layout.
 */
fun View.setVisible(isVisible: Boolean) = if (isVisible) visible() else gone()

@JvmName("setVisibleView")
fun setVisible(isVisible: Boolean, view: View) = view.setVisible(isVisible)

fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

@JvmName("floatDpToPx")
fun Float.dpToPx(): Int = dpToPx(this)
