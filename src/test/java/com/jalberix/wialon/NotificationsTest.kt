/*
 * Robolectric tests of the notifications tab: the message list newest first, name chips that
 * filter it, reloading after the network returns, paging, deleting by swipe or dialog, and opening
 * a message on the map or in its details. openNotifications signs in, opens the tab and waits for
 * the newest message. texts, chips and chipColour read the current rows, and delete picks an
 * action by its label in the delete dialog. Deletions are checked again after the list is rebuilt
 * from the server, so they must persist on the device.
 */
package com.jalberix.wialon

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import com.jalberix.wialon.presentation.notifications.NotificationsController
import com.jalberix.wialon.presentation.notifications.SwipeToDeleteCallback
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapController
import com.jalberix.wialon.presentation.support.RecyclerSelector
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import server.addMessage

class NotificationsTest : AppTest() {

    private fun openNotifications() {
        firstSignIn()
        click("Notifications")
        waitForText("Truck 1 exceeded 90 km/h: 104 km/h")
    }

    /** The texts of the messages listed, in order. */
    private fun texts() = listedNotifications().map { it.text }

    /**
     * The texts of the shown name chips, in view order.
     */
    private fun chips() = views().filter { it.id == R.id.itemButton && it.isShown }.map { (it as TextView).text.toString() }

    /** The colour that the chip of this name is drawn in, as its row draws it. */
    private fun chipColour(name: String) = views().single { it.id == R.id.itemButton && (it as TextView).text == name }.let {
        val row = it.parent as View
        val bitmap = Bitmap.createBitmap(row.width, row.height, Bitmap.Config.ARGB_8888)
        row.draw(Canvas(bitmap))
        bitmap.getPixel(it.left + 1, it.top + 1)
    }

    private fun delete(action: String) {
        clickId(R.id.deleteNotificationsButton)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog item is found by its label, so the action text must match a dialog item
        // exactly.
        shadowOf(dialog).clickOnItem(shadowOf(dialog).items.indexOf(action))
        ShadowLooper.idleMainLooper()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tabListsTheMessagesNewestFirstWithChipsOfTheirNamesAndFiltersByName() {
        openNotifications()
        // The chip names come after All, and each name appears once however many messages it has.
        assertEquals(listOf("All", "Depot", "Speeding", "Voltage"), chips())
        // Each chip shows its whole name.
        assertTrue(views().filter { it.id == R.id.itemButton && it.isShown }.all { (it as TextView).layout.getEllipsisCount(0) == 0 })
        assertEquals(10, texts().size)
        assertEquals("Truck 1 exceeded 90 km/h: 104 km/h", texts().first())
        click("Voltage")
        // The older one comes too: a name's messages are loaded for it.
        idleUntil("voltage") { texts().size == 3 }
        assertEquals("Truck 2: voltage 10.9 V", texts().last())
        // The chosen chip stands out from the others.
        assertNotEquals(chipColour("All"), chipColour("Voltage"))
        // -1 chooses no chip.
        assertEquals(-1L, RecyclerSelector(activity, null).apply { addItem(0, "All"); selectedItem = -1 }.selectedItem)
        click("All")
        idleUntil("all") { texts().size == 10 }
        // A name whose messages are gone shows that there are none, until the all tab is chosen.
        server.data.getAsJsonObject("notificationMessages").entrySet().forEach { it.value.asJsonArray.removeAll { m -> m.asJsonObject["nf"].asString == "Depot" } }
        click("Depot")
        waitForText("No notifications")
        click("All")
        idleUntil("all again") { texts().size == 10 && shownText("No notifications") == null }
        clickId(R.id.notificationSettingsButton)
        waitForText("0 km/h - 90 km/h")
    }

    @Test
    fun aRestoredConnectionReloadsTheMessages() {
        openNotifications()
        server.addMessage(user("demo"), 102, "Depot", "Truck 2 entered Depot")
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // Each registered network callback is told that the active network was lost and then is
        // available again, which must trigger a reload.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!); it.onAvailable(connectivity.activeNetwork!!) }
        idleUntil("reloaded") { "Truck 2 entered Depot" in texts() }
    }

    @Test
    fun theEndOfTheListLoadsTheNextMessages() {
        openNotifications()
        // Scrolling to index 9, the last of the first ten, loads the next page, and four more
        // messages bring the count to 14.
        notificationsList().scrollToPosition(9)
        idleUntil("next page") { texts().size == 14 }
        assertEquals("Van 10 left Depot", texts().last())
    }

    @Test
    fun deletedMessagesStayDeletedOnTheDevice() {
        openNotifications()
        val adapter = notificationsList().adapter as NotificationsController.NotificationsAdapter
        // The swipe is sent straight to the callback rather than performed as a gesture.
        SwipeToDeleteCallback(adapter).onSwiped(notificationsList().findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        idleUntil("swiped") { "Truck 1 exceeded 90 km/h: 104 km/h" !in texts() }
        // All of one name.
        click("Voltage")
        idleUntil("voltage") { texts().size == 3 }
        delete("Delete all")
        // Deleting every Voltage message also removes the Voltage chip.
        idleUntil("chips") { chips() == listOf("All", "Depot", "Speeding") }
        idleUntil("all") { texts().isNotEmpty() && texts().none { "voltage" in it } }
        // All but the selected ones.
        row("Truck 2 entered Depot").performLongClick()
        row("Van 10 exceeded 90 km/h: 97 km/h").performLongClick()
        delete("Delete all but selected")
        // Two rows are selected by long press, and only those two survive "Delete all but
        // selected".
        idleUntil("kept") { texts() == listOf("Truck 2 entered Depot", "Van 10 exceeded 90 km/h: 97 km/h") }
        // The list is loaded anew from the server: what was removed stays removed.
        activity.showFullScreen(NotificationsController())
        idleUntil("reloaded") { texts().toSet() == setOf("Truck 2 entered Depot", "Van 10 exceeded 90 km/h: 97 km/h") }
        delete("Delete all")
        waitForText("No notifications")
        // With no messages left, no chips are shown, not even All.
        assertTrue(chips().isEmpty())
    }

    @Test
    fun messageWithAPositionOpensOnTheMapAndOneWithoutInItsDetailsWhereItsTextIsCopied() {
        openNotifications()
        click("Truck 2 entered Depot")
        val details = activity.router.backstack.last().controller as NotificationDetailsMapController
        // Waits until the details map shows a placemark at the message's position, 53.9, 27.45.
        settle("marker") {
            views().filterIsInstance<MapView>().singleOrNull()?.map?.mapObjects?.objects.orEmpty().filterIsInstance<PlacemarkMapObject>()
                .any { it.geometry.latitude == 53.9 && it.geometry.longitude == 27.45 }
        }
        assertTrue(shownText("Truck 2") != null && details.isAttached)
        activity.onBackPressed()
        // Going back returns to the list, which again shows its first ten messages.
        idleUntil("list") { texts().size == 10 }
        // The list is scrolled so that the third row is laid out and can be clicked by its text.
        notificationsList().scrollToPosition(2)
        click("Truck 1: voltage 10.8 V, call +375291112233")
        idleUntil("details") { shownText("Voltage") != null && views().none { it is MapView } }
        // A long press on the shown details container copies the message text to the clipboard.
        views().first { it.id == R.id.constraint && it.isShown }.performLongClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("Truck 1: voltage 10.8 V, call +375291112233", clip.getItemAt(0).text.toString())
    }
}
