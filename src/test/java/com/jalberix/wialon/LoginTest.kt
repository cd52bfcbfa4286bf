package com.jalberix.wialon

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.settings.logout.LogoutController
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class LoginTest : AppTest() {

    private fun firstSignIn(user: String = "demo") {
        clickId(R.id.loginButton)
        signIn(user, user)
        idleUntil("session of $user") { session(user) }
    }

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
    fun firstSignInLogsIn() {
        firstSignIn()
        assertTrue(session("demo"))
    }

    @Test
    fun savedAccountIsListedAndLogsIn() {
        firstSignIn()
        server.sessions.clear()
        restart()

        assertTrue(shownText("127.0.0.1:" + server.url.substringAfterLast(":")) != null)
        row("demo").performClick()
        idleUntil("login") { session("demo") }
    }

    @Test
    fun anotherAccountIsAddedAndRemoved() {
        firstSignIn()
        restart()
        click("Sign in")
        signIn("fleet", "fleet")
        idleUntil("session of fleet") { session("fleet") }
        restart()

        row("fleet").findViewById<View>(R.id.removeButton).performClick()
        idleUntil("fleet removed") { shownText("fleet") == null }
        assertTrue(shownText("demo") != null)
    }

    @Test
    fun logoutReturnsToTheAccountList() {
        firstSignIn()
        activity.showFullScreen(LogoutController("demo"))
        click("Log out")
        idleUntil("logout") { !session("demo") }
        waitForText("demo")
        assertTrue(shown(R.id.signInButton))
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
