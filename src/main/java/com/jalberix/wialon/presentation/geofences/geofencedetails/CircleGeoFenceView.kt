/*
 * Draws one stroked circle centred in the padded area. It exposes that centre and a point on the
 * circle's edge in view pixels. Both are null until the view has a non-zero width and height.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import com.jalberix.wialon.presentation.support.dpToPx

/**
 * A circle over the map in the room its paddings leave: the shape of a circle geofence, centred
 * where the map's centre is to be.
 */
class CircleGeoFenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** The least room (px) between the circle and the sides. */
    var minPadding = 24f.dpToPx()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Only the outline is drawn, 3dp wide in pixels, so whatever lies under the view shows
        // inside the circle.
        strokeWidth = 3f.dpToPx().toFloat()
    }

    /** The circle's centre on the screen; null before the view is laid out. */
    val centerPoint: PointF?
        get() = if (width == 0 || height == 0) null else
            PointF(paddingLeft + (width - paddingLeft - paddingRight) / 2f, paddingTop + (height - paddingTop - paddingBottom) / 2f)

    /** The point of the circle's edge right of its centre. */
    val circlePoint: PointF?
        get() = centerPoint?.let { PointF(it.x + radius(), it.y) }

    /** The colour as a geofence stores it (no alpha); drawn opaque. */
    fun setColor(color: Int) {
        // Sets the top (alpha) byte to full, so a colour stored without alpha is not drawn
        // transparent.
        paint.color = color or 0xff000000.toInt()
        invalidate()
    }

    /**
     * Half the shorter padded side minus minPadding, never below zero. Example: a 400×300px view
     * with no padding and minPadding 72px gives 150 − 72 = 78px. If minPadding is 200px it gives
     * 0.
     */
    private fun radius() = (minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f - minPadding).coerceAtLeast(0f)

    override fun onDraw(canvas: Canvas) {
        centerPoint?.let { canvas.drawCircle(it.x, it.y, radius(), paint) }
    }
}
