/*
 * Robolectric tests of signing in, the saved-account list, adding, switching and removing
 * accounts, and logging out. Each test drives the activity through the shared helpers and checks
 * the fake server's sessions and user data. Most tests start from firstSignIn, and session(name)
 * and server.sessions then show which accounts are logged in. newActivity restarts the screen, so
 * the saved accounts are listed. Results are awaited with idleUntil or waitForText, with one
 * exception that uses a fixed sleep.
 */
package com.jalberix.wialon

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class LoginTest : AppTest() {

    @Test
    fun firstSignInReachesTheRoot() {
        firstSignIn()
        assertTrue(session("demo"))
        assertTrue(shownText("Settings") != null)
    }

    @Test
    fun savedAccountIsListedAndLogsIn() {
        firstSignIn()
        // The sessions are cleared before the restart, so session("demo") can only be true again
        // if tapping the saved row really logs in.
        server.sessions.clear()
        newActivity()

        // The saved row is labelled with the loopback host and the port taken from after the last
        // colon of server.url.
        waitForText("127.0.0.1:" + server.url.substringAfterLast(":"))
        row("demo").performClick()
        waitForText("Monitoring")
        assertTrue(session("demo"))
    }

    @Test
    fun anotherAccountIsAddedAndRemoved() {
        firstSignIn()
        newActivity()
        click("Sign in")
        signIn("fleet", "fleet")
        waitForText("Monitoring")
        assertTrue(session("fleet"))
        newActivity()

        // The remove button inside the row is tapped, not the row, so the account is removed
        // instead of signed in.
        row("fleet").findViewById<View>(R.id.removeButton).performClick()
        idleUntil("fleet removed") { shownText("fleet") == null }
        assertTrue(shownText("demo") != null)
    }

    /**
     * Log out in Settings opens a second screen with its own Log out button. Waiting for that
     * screen's toolbar keeps the next click from landing on the Settings entry.
     */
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
        newActivity()
        click("Sign in")
        signIn("demo", "demo")
        waitForText("Monitoring")
        openLogout()

        // The logout screen's list leaves out the account in use (demo), so clicking fleet there
        // switches accounts.
        assertTrue(shownText("demo", activity.findViewById(R.id.recyclerView)) == null)
        click("fleet")
        waitForText("Monitoring")
        assertTrue(session("fleet"))
    }

    @Test
    fun wrongPasswordLeavesTheSignInScreen() {
        clickId(R.id.loginButton)
        signIn("demo", "wrong")
        // A refused password leaves nothing new to wait for. The test sleeps briefly and drains
        // the main looper, then checks that the login button is still shown and no session exists.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(shown(R.id.loginButton))
        assertTrue(server.sessions.isEmpty())
    }

    @Test
    fun blockedUserIsDeniedAccess() {
        // A saved account is made first, so the blocked user signs in from the account list's Sign
        // in button.
        firstSignIn("demo")
        newActivity()
        click("Sign in")
        signIn("blocked", "blocked")
        waitForText("Access denied")
        assertFalse(session("blocked"))
    }

    @Test
    fun deletedTokenFailsTheLoginAndStopsTheProgress() {
        firstSignIn()
        // The demo user's first token is removed on the server, so logging in from the saved row
        // must fail. The test then waits until the list is enabled again and the row's progress is
        // hidden.
        user("demo").getAsJsonArray("tokens").remove(0)
        server.sessions.clear()
        newActivity()

        row("demo").performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("progress stopped") { list.isEnabled && !row("demo").findViewById<View>(R.id.progress).isShown }
        assertTrue(server.sessions.isEmpty())
    }

    @Test
    fun removingTheAccountInUseLogsOutAndRevokesItsToken() {
        firstSignIn()
        // The token is read before removal, so the check below can look for that exact element
        // among the server's tokens.
        val token = user("demo").getAsJsonArray("tokens")[0]
        newActivity()

        row("demo").findViewById<View>(R.id.removeButton).performClick()
        idleUntil("logout") { !session("demo") }
        assertFalse(user("demo").getAsJsonArray("tokens").contains(token))
        idleUntil("sign-in screen") { shown(R.id.loginButton) }
    }

    @Test
    fun expiredLocalServerShowsTheLicenceDialog() {
        server.data.getAsJsonObject("server").addProperty("localVersion", "2304")
        user("demo").addProperty("accountDays", 0)
        clickId(R.id.loginButton)
        signIn("demo", "demo")
        idleUntil("licence dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The text is searched in the dialog's decor view, because the dialog is not in the
        // activity's view tree.
        assertTrue(shownText("The licence of this server has expired", ShadowDialog.getLatestDialog().window!!.decorView) != null)
        assertFalse(session("demo"))
    }
}
