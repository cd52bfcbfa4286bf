/*
 * Adds one 32dp square per palette colour at construction, in COLORS order. A tap tells the
 * listener first and then marks that colour. selectColor also marks a colour set from code.
 * Marking scales the matching square to 1.25 and sets every other square back to 1.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor

/**
 * A row of colours to pick a geofence's colour from; the current one stands out.
 */
class ColorSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: OnColorChangedListener? = null

    var currentColor = 0
        private set

    init {
        COLORS.forEach { id ->
            val color = getColor(context, id)
            addView(View(context).apply {
                setBackgroundColor(color)
                setOnClickListener {
                    listener?.colorChanged(color)
                    selectColor(color)
                }
            }, LayoutParams(32f.dpToPx(), 32f.dpToPx()).apply { setMargins(8f.dpToPx(), 8f.dpToPx(), 8f.dpToPx(), 8f.dpToPx()) })
        }
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener) {
        this.listener = listener
    }

    /** Without telling the listener. */
    fun selectColor(color: Int) {
        currentColor = color
        (0 until childCount).map { getChildAt(it) }.forEachIndexed { i, view ->
            val isCurrent = getColor(context, COLORS[i]) == color
            view.scaleX = if (isCurrent) 1.25f else 1f
            view.scaleY = view.scaleX
        }
    }

    companion object {
        private val COLORS = listOf(R.color.color_selector_blue, R.color.color_selector_green, R.color.color_selector_orange,
            R.color.color_selector_red, R.color.color_selector_purple)
    }
}
