/*
 * Draws a timeline and moves a cursor time along it. The timeline is a grey bar with green
 * recorded stretches, a white cursor and the cursor's clock time in the timeline's zone. While
 * moving, the tick runnable reposts itself every 1000 ms and advances the cursor through nextTime,
 * which skips gaps; it reports each step, and past the last stretch it stops and calls the finish
 * listener. A touch down stops the cursor, moves report debounced steps, and lifting reports the
 * final time; moving again is left to the caller. setData must come before startMoving, which does
 * nothing without a timeline.
 */
package com.jalberix.wialon.presentation.support.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A timeline of recorded stretches (s) with a cursor that moves a second each second, across the
 * gaps between stretches, while it is moving; dragging moves the cursor. Progress is the cursor's
 * seconds from the timeline's start.
 */
class VideoTimelineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Null until setData; drawing, touches, progress and jumps all return early or give 0 without
     * it.
     */
    private var timeline: VideoTimelineDomain? = null
    /**
     * Absolute seconds in the same units as the timeline's start and end; drawing multiplies by
     * 1000 for Date.
     */
    private var time = 0L
    private var isMoving = false
    private var isLandscape = false
    private var debounceFactor = 0L
    /**
     * Wall-clock milliseconds of the last drag step reported; with a debounce factor of 0 every
     * move is reported.
     */
    private var lastStep = 0L
    private var onStopDrag: ((Long) -> Unit)? = null
    private var onStep: ((Long) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    /**
     * 12 times the density gives pixels, so the label is 12dp high.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.density }

    /**
     * stopMoving removes the pending post, and the isMoving check covers a run that was already
     * dequeued.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (!isMoving) return
            // Example: stretches 100–110 and 120–130 with the cursor at 109 give nextTime(110) =
            // 120, because 110 < 110 fails for the first stretch. At 129, nextTime(130) finds no
            // stretch and playback finishes.
            val next = nextTime(time + 1)
            if (next == null) {
                stopMoving()
                onFinish?.invoke()
                return
            }
            time = next
            onStep?.invoke(time)
            invalidate()
            postDelayed(this, 1000)
        }
    }

    fun setLandscape(isLandscape: Boolean) {
        this.isLandscape = isLandscape
        invalidate()
    }

    fun setOnStopDragListener(listener: (Long) -> Unit) {
        onStopDrag = listener
    }

    fun setOnPlaybackStepListener(listener: (Long) -> Unit) {
        onStep = listener
    }

    fun setOnTimelineFinishListener(listener: () -> Unit) {
        onFinish = listener
    }

    /** The least time (ms) between two steps told while dragging. */
    fun setDebounceFactor(factor: Long) {
        debounceFactor = factor
    }

    fun setData(timeline: VideoTimelineDomain) {
        this.timeline = timeline
        // The cursor starts at the first stretch, or at the timeline's start when there are none.
        time = timeline.timelineSegments.firstOrNull()?.startTime ?: timeline.startTime
        invalidate()
    }

    fun startMoving() {
        // The guard keeps tick from being posted twice.
        if (isMoving || timeline == null) return
        isMoving = true
        postDelayed(tick, 1000)
    }

    fun stopMoving() {
        isMoving = false
        removeCallbacks(tick)
    }

    /**
     * Seconds from the start, with 0 as the start when there is no timeline.
     */
    fun getCurrentProgress() = (time - (timeline?.startTime ?: 0)).toInt()

    fun jumpToAndGetTime(progress: Int): Long {
        val timeline = timeline ?: return 0
        // Clamped to the span: start 1000, end 1060 and progress 90 give 1060. No listener is
        // called.
        time = (timeline.startTime + progress).coerceIn(timeline.startTime, timeline.endTime)
        invalidate()
        return time
    }

    /** The time itself when recorded, else the start of the next stretch; null past the last. */
    private fun nextTime(time: Long): Long? {
        val timeline = timeline ?: return null
        if (time > timeline.endTime) return null
        // With no stretches, every time up to the end counts as recorded.
        if (timeline.timelineSegments.isEmpty()) return time
        // Stretches are searched in list order, so this finds the next one only when they are
        // sorted by time.
        return timeline.timelineSegments.firstOrNull { time < it.endTime }?.let { maxOf(time, it.startTime) }
    }

    private fun timeAt(x: Float): Long {
        val timeline = timeline ?: return 0
        // Width is at least 1 so an unmeasured view never divides by zero. Clamping pins drags
        // outside the view to the ends: width 200 and x 50 give 0.25, which is time 100 on a 0–400
        // span.
        val part = (x / width.coerceAtLeast(1)).coerceIn(0f, 1f)
        return timeline.startTime + ((timeline.endTime - timeline.startTime) * part).toLong()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (timeline == null) return false
        when (event.actionMasked) {
            // Stops ticking so the cursor stays under the finger.
            MotionEvent.ACTION_DOWN -> stopMoving()
            MotionEvent.ACTION_MOVE -> {
                time = timeAt(event.x)
                if (System.currentTimeMillis() - lastStep >= debounceFactor) {
                    lastStep = System.currentTimeMillis()
                    onStep?.invoke(time)
                }
            }
            MotionEvent.ACTION_UP -> {
                time = timeAt(event.x)
                onStopDrag?.invoke(time)
            }
        }
        invalidate()
        return true
    }

    private val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    override fun onDraw(canvas: Canvas) {
        val timeline = timeline ?: return
        // The span is at least 1, so a timeline whose start equals its end still draws.
        val span = (timeline.endTime - timeline.startTime).coerceAtLeast(1).toFloat()
        fun x(t: Long) = (t - timeline.startTime) / span * width
        // Bars fill the lower half, and the label's baseline sits 4px above them.
        val barTop = height / 2f
        paint.color = Color.DKGRAY
        canvas.drawRect(0f, barTop, width.toFloat(), height.toFloat(), paint)
        paint.color = Color.rgb(0x4C, 0xAF, 0x50)
        timeline.timelineSegments.forEach { canvas.drawRect(x(it.startTime), barTop, x(it.endTime), height.toFloat(), paint) }
        paint.color = Color.WHITE
        canvas.drawRect(x(time) - 2, 0f, x(time) + 2, height.toFloat(), paint)
        // The shared formatter takes the timeline's zone on every draw, falling back to the device
        // zone.
        format.timeZone = timeline.timeZone ?: TimeZone.getDefault()
        canvas.drawText(format.format(Date(time * 1000)), if (isLandscape) 8f else 4f, barTop - 4, paint)
    }
}
