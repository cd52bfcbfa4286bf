package com.jalberix.wialon.presentation.support

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * The text in one line, at 14 sp for this screen density, on a transparent bitmap of its size.
 */
fun textAsBitmap(text: String, density: Float, color: Int): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 14 * density
        this.color = color
        textAlign = Paint.Align.LEFT
    }
    val baseline = -paint.ascent()
    val bitmap = Bitmap.createBitmap(
        maxOf(1, (paint.measureText(text) + 0.5f).toInt()), maxOf(1, (baseline + paint.descent() + 0.5f).toInt()),
        Bitmap.Config.ARGB_8888
    )
    Canvas(bitmap).drawText(text, 0f, baseline, paint)
    return bitmap
}

/**
 * The drawable (vector or shape) drawn at its own size.
 */
fun vectorDrawableToBitmap(context: Context, @DrawableRes drawableRes: Int): Bitmap {
    val drawable = ContextCompat.getDrawable(context, drawableRes)!!
    val bitmap = Bitmap.createBitmap(
        maxOf(1, drawable.intrinsicWidth), maxOf(1, drawable.intrinsicHeight), Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

/**
 * A filled circle of this diameter in px, with the text centred on it (none when null).
 */
fun circleBitmap(diameter: Int, color: Int, text: String? = null, textColor: Int = 0): Bitmap {
    val bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val radius = diameter / 2f
    canvas.drawCircle(radius, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color })
    text?.let {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = textColor
            textSize = diameter / 2.5f
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(it, radius, radius - (paint.ascent() + paint.descent()) / 2, paint)
    }
    return bitmap
}
