/*
 * Checks that a fresh start shows the sign-in screen, waiting until the Log in button and Help
 * link are both shown before comparing their labels.
 */
package com.jalberix.wialon

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun startsOnTheSignInScreen() {
        idleUntil("sign-in screen") { shown(R.id.loginButton) && shown(R.id.helpLink) }
        assertEquals("Log in", activity.findViewById<TextView>(R.id.loginButton).text.toString())
        assertEquals("Help", activity.findViewById<TextView>(R.id.helpLink).text.toString())
    }
}
