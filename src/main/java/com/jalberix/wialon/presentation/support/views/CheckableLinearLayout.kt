package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.LinearLayout

interface OnCheckableClickListener {
    fun onCheckableClick(checkable: Checkable, isChecked: Boolean)
}

/**
 * A row whose CheckBox child follows the row's checked state; a tap on the row flips it.
 */
class CheckableLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), Checkable {

    private var listener: OnCheckableClickListener? = null

    init {
        setOnClickListener {
            toggle()
            listener?.onCheckableClick(this, isChecked)
        }
    }

    private fun checkBox() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<CheckBox>().firstOrNull()

    fun setOnCheckableClickListener(listener: OnCheckableClickListener) {
        this.listener = listener
    }

    override fun setChecked(checked: Boolean) {
        checkBox()?.isChecked = checked
    }

    override fun isChecked() = checkBox()?.isChecked == true

    override fun toggle() {
        isChecked = !isChecked
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        checkBox()?.isEnabled = enabled
    }
}
