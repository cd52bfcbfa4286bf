package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.jalberix.wialon.R
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * An icon loaded from the server; its default drawable shows until the icon comes, and stays when
 * it cannot be had.
 */
class IconImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var url: String? = null

    fun setIconUrl(url: String?) = setUrlWithDefaultDrawable(url, R.drawable.ic_car_default, 0)

    /**
     * sizePx scales the icon (0 keeps its own size).
     */
    fun setUrlWithDefaultDrawable(url: String?, @DrawableRes defaultDrawable: Int, sizePx: Int) {
        this.url = url
        setImageResource(defaultDrawable)
        url ?: return
        // A bitmap is kept per size it was scaled to.
        val key = "$url@$sizePx"
        cache[key]?.let { setImageBitmap(it); return }
        thread(isDaemon = true) {
            val bitmap = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                }
            } catch (e: Exception) {
                null
            }?.let { if (sizePx > 0) Bitmap.createScaledBitmap(it, sizePx, sizePx, true) else it } ?: return@thread
            cache[key] = bitmap
            post { if (this.url == url) setImageBitmap(bitmap) }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val cache = java.util.concurrent.ConcurrentHashMap<String, Bitmap>()
    }
}
