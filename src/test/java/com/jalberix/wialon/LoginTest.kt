package com.jalberix.wialon

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class LoginTest : AppTest() {

    /** A new activity, as at the next start: the saved accounts are listed. */
    private fun restart() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun row(name: String): View {
        waitForText(name)
        return shownText(name)!!.parent.parent as View
    }

    @Test
    fun firstSignInReachesTheRoot() {
        firstSignIn()
        assertTrue(session("demo"))
        assertTrue(shownText("Settings") != null)
    }

    @Test
    fun savedAccountIsListedAndLogsIn() {
        firstSignIn()
        server.sessions.clear()
        restart()

        assertTrue(shownText("127.0.0.1:" + server.url.substringAfterLast(":")) != null)
        row("demo").performClick()
        waitForText("Monitoring")
        assertTrue(session("demo"))
    }

    @Test
    fun anotherAccountIsAddedAndRemoved() {
        firstSignIn()
        restart()
        click("Sign in")
        signIn("fleet", "fleet")
        waitForText("Monitoring")
        assertTrue(session("fleet"))
        restart()

        row("fleet").findViewById<View>(R.id.removeButton).performClick()
        idleUntil("fleet removed") { shownText("fleet") == null }
        assertTrue(shownText("demo") != null)
    }

    private fun openLogout() {
        click("Settings")
        click("Log out")
        idleUntil("logout screen") { shown(R.id.toolbar) }
    }

    @Test
    fun logoutReturnsToTheAccountList() {
        firstSignIn()
        openLogout()
        click("Log out")
        idleUntil("logout") { !session("demo") }
        waitForText("demo")
        assertTrue(shown(R.id.signInButton))
    }

    @Test
    fun anotherAccountIsSwitchedToFromTheLogoutScreen() {
        firstSignIn("fleet")
        restart()
        click("Sign in")
        signIn("demo", "demo")
        waitForText("Monitoring")
        openLogout()

        assertTrue(shownText("demo", activity.findViewById(R.id.recyclerView)) == null)
        click("fleet")
        waitForText("Monitoring")
        assertTrue(session("fleet"))
    }

    @Test
    fun wrongPasswordLeavesTheSignInScreen() {
        clickId(R.id.loginButton)
        signIn("demo", "wrong")
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(shown(R.id.loginButton))
        assertTrue(server.sessions.isEmpty())
    }

    @Test
    fun blockedUserIsDeniedAccess() {
        firstSignIn("demo")
        restart()
        click("Sign in")
        signIn("blocked", "blocked")
        waitForText("Access denied")
        assertFalse(session("blocked"))
    }

    @Test
    fun deletedTokenFailsTheLoginAndStopsTheProgress() {
        firstSignIn()
        server.users.first { it["name"].asString == "demo" }.getAsJsonArray("tokens").remove(0)
        server.sessions.clear()
        restart()

        row("demo").performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("progress stopped") { list.isEnabled && !row("demo").findViewById<View>(R.id.progress).isShown }
        assertTrue(server.sessions.isEmpty())
    }

    @Test
    fun removingTheAccountInUseLogsOutAndRevokesItsToken() {
        firstSignIn()
        val token = server.users.first { it["name"].asString == "demo" }.getAsJsonArray("tokens")[0]
        restart()

        row("demo").findViewById<View>(R.id.removeButton).performClick()
        idleUntil("logout") { !session("demo") }
        assertFalse(server.users.first { it["name"].asString == "demo" }.getAsJsonArray("tokens").contains(token))
        idleUntil("sign-in screen") { shown(R.id.loginButton) }
    }

    @Test
    fun expiredLocalServerShowsTheLicenceDialog() {
        server.data.getAsJsonObject("server").addProperty("localVersion", "2304")
        server.users.first { it["name"].asString == "demo" }.addProperty("accountDays", 0)
        clickId(R.id.loginButton)
        signIn("demo", "demo")
        idleUntil("licence dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(shownText("The licence of this server has expired", ShadowDialog.getLatestDialog().window!!.decorView) != null)
        assertFalse(session("demo"))
    }
}
