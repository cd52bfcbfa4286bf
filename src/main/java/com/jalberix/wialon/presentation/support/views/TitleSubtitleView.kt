package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon.R

/** A settings row: its title (android:text) over its subtitle. */
class TitleSubtitleView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView = TextView(context, null, 0, R.style.SettingsTitle)
    private val subtitleView = TextView(context, null, 0, R.style.SettingsValue)

    var subtitle: String
        get() = subtitleView.text.toString()
        set(value) {
            subtitleView.text = value
        }

    init {
        orientation = VERTICAL
        isClickable = true
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            titleView.text = getText(0)
            recycle()
        }
        addView(titleView)
        addView(subtitleView)
    }
}
