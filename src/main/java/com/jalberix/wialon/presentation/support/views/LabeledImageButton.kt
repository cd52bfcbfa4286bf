package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An image button with a word over its image (android:text in the layout): the app's images are
 * plain placeholder shapes, so the word tells what the button does. It is drawn dark with a light
 * edge, to be read on any shape, and made smaller where it is wider than the button.
 */
class LabeledImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    var label: CharSequence? = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run {
        getText(0).also { recycle() }
    }
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = label?.toString() ?: return
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
        val room = width - 4 * resources.displayMetrics.density
        paint.measureText(text).let { if (it > room) paint.textSize *= room / it }
        val x = width / 2f
        val y = height / 2f - (paint.ascent() + paint.descent()) / 2
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3 * resources.displayMetrics.density
        paint.color = Color.WHITE
        canvas.drawText(text, x, y, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        // The word takes the image's colour filter, which some buttons use to show their state.
        paint.colorFilter = colorFilter
        canvas.drawText(text, x, y, paint)
        paint.colorFilter = null
    }
}
