/*
 * Builds a unit's row in code: the constructor sets up this LinearLayout and inflates view_unit
 * straight into it, and setUnitModel fills the children from a UnitModel.
 */
package com.jalberix.wialon.presentation.main.units

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.views.IconImageView
import java.util.Locale

/**
 * A unit's row: its icon, name, where it is and how long ago its last message came.
 */
class UnitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = resources.getDimensionPixelSize(R.dimen.default_list_item_height)
        // Padding is in raw pixels, not dp.
        setPadding(32, 16, 32, 16)
        isClickable = true
        // Set here because the row is created in code rather than inflated into a parent; it fills
        // the parent's width.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.view_unit, this, true)
    }

    fun setUnitModel(unit: UnitModel) {
        findViewById<IconImageView>(R.id.unitIcon).setUrlWithDefaultDrawable(unit.iconUrl, R.drawable.ic_car_default, 0)
        findViewById<TextView>(R.id.unitName).text = unit.name
        findViewById<TextView>(R.id.unitAddress).text = unit.position?.let {
            // Locale.US keeps a dot as the decimal sign, so 53.9 and 27.56 read "53.90000,
            // 27.56000". With no position the text is empty.
            String.format(Locale.US, "%.5f, %.5f", it.latitude, it.longitude)
        } ?: ""
        findViewById<TextView>(R.id.lastMessage).apply {
            text = unit.messageTime?.let { getUnitLastMessageTime(context, unit.serverTime, it) } ?: ""
            // The colour is picked from serverTime minus messageTime, and a missing messageTime
            // counts as 0, so the whole serverTime is used. A serverTime of 1000 and a messageTime
            // of 940 give 60.
            setBackgroundColor(getColor(context, getUnitLastMessageTimeBackgroundColor(unit.serverTime - (unit.messageTime ?: 0))))
        }
    }

    fun updateAddress(address: Spanned) {
        // Replaces the coordinates until the next setUnitModel.
        findViewById<TextView>(R.id.unitAddress).text = address
    }
}
