package com.jalberix.wialon

import android.widget.TextView
import com.jalberix.wialon.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheSignInScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val loginButton = activity.findViewById<TextView>(R.id.loginButton)
        val helpLink = activity.findViewById<TextView>(R.id.helpLink)
        assertTrue(loginButton.isShown)
        assertEquals("Log in", loginButton.text.toString())
        assertTrue(helpLink.isShown)
        assertEquals("Help", helpLink.text.toString())
    }
}
