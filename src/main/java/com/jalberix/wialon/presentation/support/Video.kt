/*
 * Helps the video screens. It fades views in and out and sizes a video view to its video. It also
 * adds a text hook for edit fields and switches the activity's system bars through a Conductor
 * controller, doing nothing while the controller has no activity.
 */
package com.jalberix.wialon.presentation.support

import android.media.MediaPlayer
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.VideoView
import com.bluelinelabs.conductor.Controller

/** Shows the view with a fade. */
fun View.animateIn(duration: Long) {
    // Alpha is zeroed before the view is made visible, so it never flashes at full opacity.
    alpha = 0f
    visible()
    animate().alpha(1f).setDuration(duration).withEndAction(null).start()
}

/** Hides the view (invisible) with a fade. */
fun View.animateOut(duration: Long) {
    // Invisible rather than gone, so the layout keeps the view's space.
    animate().alpha(0f).setDuration(duration).withEndAction { invisible() }.start()
}

/** Scales the video view down to the video's aspect ratio inside its parent, centred. */
fun VideoView.fitVideoCenterInside(mp: MediaPlayer) {
    val parent = parent as? View ?: return
    // A zero size would make the scale zero or infinite, so nothing changes until the video and
    // the parent have been measured.
    if (mp.videoWidth == 0 || mp.videoHeight == 0 || parent.width == 0 || parent.height == 0) return
    // The smaller ratio fits both ways: a 1920x1080 video in a 1080x1920 parent scales by 0.5625
    // to 1080x607.
    val scale = minOf(parent.width.toFloat() / mp.videoWidth, parent.height.toFloat() / mp.videoHeight)
    // Other layout params are replaced by a FrameLayout's, whose gravity centres the view.
    layoutParams = (layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(0, 0)).apply {
        width = (mp.videoWidth * scale).toInt()
        height = (mp.videoHeight * scale).toInt()
        gravity = android.view.Gravity.CENTER
    }
}

@JvmName("fitVideoViewCenterInside")
fun fitVideoCenterInside(videoView: VideoView, mp: MediaPlayer) = videoView.fitVideoCenterInside(mp)

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) = onTextChanged(afterTextChanged)

private val Controller.window get() = activity?.window

@Suppress("DEPRECATION")
fun Controller.hideSystemBars() {
    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

fun Controller.hideStatusBars() {
    window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

@Suppress("DEPRECATION")
fun Controller.showSystemUI() {
    window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}
