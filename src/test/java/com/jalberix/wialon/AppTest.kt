/*
 * A base class for Robolectric app tests. Before each test it starts a TrackingServer and a
 * MainActivity, and it closes the server afterwards. The helpers drive the UI by polling: each try
 * idles the main looper, checks a condition and sleeps briefly, and the test fails after a fixed
 * number of tries. Views are found by walking the window's view tree and matching shown text or
 * ids, so the helpers see only what is on screen. Server state such as sessions and users is read
 * straight from the server's fields.
 */
package com.jalberix.wialon

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.notifications.NotificationsController
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import server.TrackingServer

/**
 * Starts the stand-in server and the app's main activity; helpers drive the app's own screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: TrackingServer
    lateinit var activity: MainActivity

    @Before
    fun startApp() {
        server = TrackingServer()
        newActivity()
    }

    /** A new activity, as at the next start: the saved accounts are listed. */
    fun newActivity() {
        // setup takes the activity through create, start and resume; idling the looper afterwards
        // runs the work it posted.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun stopServer() = server.close()

    fun idleUntil(what: String = "condition", condition: () -> Boolean) {
        // 500 tries with 10 ms sleeps give about five seconds, plus idle time, before the test
        // fails with the given description.
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Waits while time passes (the map's start, the delayed centring). */
    fun settle(what: String, condition: () -> Boolean) = idleUntil(what) {
        // Each try moves the main looper's clock on by 20 ms so posted delayed work runs; over 500
        // tries that is up to 10 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    fun views(root: View = activity.window.decorView): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The shown text view with this text, if any. */
    fun shownText(text: String, root: View = activity.window.decorView) =
        views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?

    fun waitForText(text: String, root: View = activity.window.decorView) = idleUntil("\"$text\"") { shownText(text, root) != null }

    /** Clicks the text's view, or the nearest clickable view around it. */
    fun click(text: String, root: View = activity.window.decorView) {
        waitForText(text, root)
        var view: View = shownText(text, root)!!
        // Walks up until it finds a clickable view or the top view; if none is clickable, the top
        // view is clicked.
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The list row that holds the shown text (its parent's parent). */
    fun row(text: String): View {
        waitForText(text)
        // Assumes the row is exactly two levels above the text view.
        return shownText(text)!!.parent.parent as View
    }

    /** The nearest long-clickable view around the shown text: its list row. */
    fun rowOf(name: String): View {
        waitForText(name)
        var view: View = shownText(name)!!
        // Unlike click, this loop does not stop at the top view, so text with no long-clickable
        // ancestor throws once the walk passes the root.
        while (!view.isLongClickable) view = view.parent as View
        return view
    }

    /** Picks an action of the latest popup menu. */
    fun choose(id: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu's listener directly instead of clicking a view, so the menu does not have
        // to be on screen.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        ShadowLooper.idleMainLooper()
    }

    /**
     * False both when the id is not in the activity's views and when the view is hidden.
     */
    fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    fun clickId(id: Int) {
        idleUntil("view $id") { shown(id) }
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Fills in the sign-in page stand-in that the app opened. */
    fun signIn(user: String, password: String) {
        idleUntil("sign-in page") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val fields = views(dialog.window!!.decorView).filterIsInstance<EditText>()
        // Fills the dialog's text fields in layout order (server URL, user, password), so the
        // dialog must hold at least three of them.
        listOf(server.url, user, password).forEachIndexed { i, text -> fields[i].setText(text) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * True when any server session belongs to a user with this name.
     */
    fun session(user: String) = server.sessions.values.any { it["name"].asString == user }

    /** The server's user of this name. */
    fun user(name: String) = server.users.first { it["name"].asString == name }

    /** Signs in as a new user, up to the root screen. */
    fun firstSignIn(user: String = "demo") {
        clickId(R.id.loginButton)
        // Uses the user name as the password too.
        signIn(user, user)
        waitForText("Monitoring")
    }

    /** The notification messages' list, and the messages it holds. */
    fun notificationsList() = views().filterIsInstance<RecyclerView>().single { it.id == R.id.notificationsRecyclerView }

    fun listedNotifications() = (notificationsList().adapter as NotificationsController.NotificationsAdapter).items
}
