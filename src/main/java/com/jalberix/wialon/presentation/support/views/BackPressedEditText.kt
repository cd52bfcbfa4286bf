/*
 * Lets a screen react when the back key is released while this field has the keyboard, before the
 * input method handles the key. The key still goes on to the default handling.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/** An edit text that tells when the back key closes the keyboard over it. */
class BackPressedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    private var onImeBackListener: OnImeBackListener? = null

    fun setOnImeBackListener(listener: OnImeBackListener) {
        onImeBackListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key's release is reported, so one press calls the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) onImeBackListener?.onImeBack(this)
        return super.onKeyPreIme(keyCode, event)
    }

    interface OnImeBackListener {
        fun onImeBack(editText: BackPressedEditText)
    }
}
