/*
 * Starts the app under Robolectric at 360x640 dp and optionally signs in the user named by system
 * properties. It then saves the screen as a PNG and prints the visible texts, to run the app by
 * hand rather than to assert.
 */
package com.jalberix.wialon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start (README): runs the app under Robolectric against the stand-in server, signs in when
 * -Dstart.user (and -Dstart.password) is given, writes target/screen.png and prints the texts on
 * the screen. Run with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class Start : AppTest() {

    @Test
    fun start() {
        // Without start.user the first screen is captured; the password defaults to the user name.
        System.getProperty("start.user")?.let { user ->
            clickId(R.id.loginButton)
            signIn(user, System.getProperty("start.password") ?: user)
            idleUntil("session of $user") { session(user) }
            // About a second of sleeps and idles lets the signed-in screen load.
            repeat(50) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Stand-in server: ${server.url}\nScreen: target/screen.png")
        views().filter { it is TextView && it.isShown && it.text.isNotBlank() }.forEach { println("  ${(it as TextView).text}") }
    }
}
