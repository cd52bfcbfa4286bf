/*
 * Robolectric tests of notification templates: the settings list with trigger hints and on/off
 * switches, creating, editing and deleting templates, speed, geofence and parameter triggers,
 * access limits, and creating a template from a geofence. openSettings signs in and waits for the
 * template list. template and trigger read the fake server's first resource under "unf", so each
 * check sees what the app actually sent. The editor screens stack on one router, so top, tap, type
 * and hint act on the topmost controller's view, and editor tells whether that controller is the
 * NotificationEditController.
 */
package com.jalberix.wialon

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.bluelinelabs.conductor.RouterTransaction
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeSpeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.resources

class NotificationTemplatesTest : AppTest() {

    private fun openSettings(user: String = "demo") {
        firstSignIn(user)
        click("Settings")
        click("Notification settings")
        waitForText("Speeding")
    }

    /**
     * Returns null once the id is missing from "unf", which is how deletion and creation are
     * detected.
     */
    private fun template(id: Int) = server.resources[0].getAsJsonObject("unf")["$id"]?.asJsonObject

    /**
     * Asserts that the template exists, so it is only called for ids already saved.
     */
    private fun trigger(id: Int): JsonObject = template(id)!!.getAsJsonObject("trg")

    /** The view with the id on the topmost screen (screens lie over each other). */
    private fun top(id: Int) = activity.router.backstack.last().controller.view!!.findViewById<View>(id)

    private fun tap(id: Int) {
        top(id).performClick()
        // The looper is drained after the click so any screen it pushes is attached before the
        // next top lookup.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Only sets the text, without idling. The done button's visibility is read straight after to
     * see how validation reacted.
     */
    private fun type(id: Int, text: String) = (top(id) as EditText).setText(text)

    private fun hint() = (top(R.id.settingsTriggerTypeHint) as TextView).text.toString()

    private fun editor() = activity.router.backstack.last().controller is NotificationEditController

    @Test
    fun templatesShowTheirTriggerHintsAndAreSwitchedOnAndOff() {
        openSettings()
        waitForText("0 km/h - 90 km/h")
        // A "gr" marked geofence is named as well.
        waitForText("Depot, Warehouse •  inside")
        waitForText("pwr_ext •  11 - 15 • out of range")
        waitForText("Alarm button")
        val alarm = row("Alarm").findViewById<SwitchCompat>(R.id.templateSwitch)
        assertFalse(alarm.isChecked)
        alarm.performClick()
        // Switching the alarm on is expected to store fl 0, and switching Speeding off to store fl
        // 2.
        idleUntil("enabled") { template(4)!!["fl"].asInt == 0 }
        row("Speeding").findViewById<SwitchCompat>(R.id.templateSwitch).performClick()
        idleUntil("disabled") { template(1)!!["fl"].asInt == 2 }
        // A change made on the server reaches the list.
        synchronized(server) {
            template(1)!!.addProperty("n", "Overspeed")
            // The change entry carries the template id and the renamed template, and the list has
            // to show "Overspeed" from it.
            server.changes.add(301L to JsonObject().apply { add("unfu", JsonArray().apply { add(1); add(template(1)) }) })
        }
        waitForText("Overspeed")
    }

    @Test
    fun newSpeedTemplateForTwoUnitsIsSavedSwitchedOffAndDeleted() {
        openSettings()
        // The new template is expected under id 5, after the existing templates 1 to 4.
        clickId(R.id.addTemplateButton)
        click("New notification")
        click("Units")
        click("Truck 1")
        click("Van 10")
        tap(R.id.doneImageButton)
        waitForText("Truck 1, Van 10")
        click("Trigger type")
        click("Speed")
        type(R.id.lowSpeedTextView, "10")
        type(R.id.highSpeedTextView, "80")
        tap(R.id.editDone)
        // The bounds 10 and 80 become the hint "10 km/h - 80 km/h" once the trigger screen closes
        // back to the editor.
        idleUntil("hint") { editor() && hint() == "10 km/h - 80 km/h" }
        click("Name")
        type(R.id.nameTextView, "Fast trucks")
        // okButton confirms the name dialog. The second editDone then saves the whole template.
        clickId(R.id.okButton)
        tap(R.id.editDone)
        idleUntil("saved") { !editor() && shownText("Fast trucks") != null }
        assertEquals("Fast trucks", template(5)!!["n"].asString)
        // Truck 1 and Van 10 are stored as unit ids 101 and 103.
        assertEquals(listOf(101L, 103L), template(5)!!.getAsJsonArray("un").map { it.asLong })
        assertEquals("speed", trigger(5)["t"].asString)
        assertEquals(10, trigger(5).getAsJsonObject("p")["min_speed"].asInt)
        assertEquals(80, trigger(5).getAsJsonObject("p")["max_speed"].asInt)

        row("Fast trucks").findViewById<SwitchCompat>(R.id.templateSwitch).performClick()
        idleUntil("switched off") { template(5)!!["fl"].asInt == 2 }

        click("Fast trucks")
        click("Delete notification")
        clickId(R.id.deleteButton)
        idleUntil("deleted") { template(5) == null && !editor() }
        idleUntil("list") { shownText("Fast trucks") == null }
    }

    @Test
    fun speedIsABoundedRangeOrAToleranceOverTheRoadLimit() {
        openSettings()
        click("Speeding")
        click("Trigger settings")
        // A lower bound of 95, above the template's upper bound of 90, hides the done button. 50
        // makes it visible again.
        type(R.id.lowSpeedTextView, "95")
        assertFalse(top(R.id.editDone).isShown)
        type(R.id.lowSpeedTextView, "50")
        assertTrue(top(R.id.editDone).isShown)
        click("Fixed speed")
        click("Road speed limit")
        clickId(R.id.btn_ok)
        // The tolerance is not held against the hidden upper bound.
        type(R.id.lowSpeedTextView, "120")
        assertTrue(top(R.id.editDone).isShown)
        tap(R.id.editDone)
        idleUntil("hint") { editor() && hint() == "120 km/h" }
        waitForText("Speed limit by roads")
        tap(R.id.editDone)
        // The road-limit choice is saved as speeding_gis, with the tolerance as the string "120"
        // and no max_speed key.
        idleUntil("saved") { trigger(1)["t"].asString == "speeding_gis" }
        assertEquals("120", trigger(1).getAsJsonObject("p")["speeding_tolerance"].asString)
        assertNull(trigger(1).getAsJsonObject("p")["max_speed"])
        // Built anew from its arguments, as after the app's process ended, the screen keeps the tolerance.
        idleUntil("closed") { !editor() }
        click("Speeding")
        click("Trigger settings")
        val speed = activity.router.backstack.last().controller
        // A fresh TriggerTypeSpeed is built only from the shown controller's args, so anything
        // kept outside the args would be lost here.
        activity.router.pushController(RouterTransaction.with(TriggerTypeSpeed<NotificationEditController>(speed.args)))
        ShadowLooper.idleMainLooper()
        assertEquals("120", (top(R.id.lowSpeedTextView) as EditText).text.toString())
    }

    @Test
    fun geoFenceAndParameterTriggersAreChosenFromTheirLists() {
        openSettings()
        click("Depot")
        click("Trigger settings")
        click("Warehouse")
        click("outside")
        tap(R.id.doneImageButton)
        idleUntil("hint") { editor() && hint() == "Depot •  outside" }
        tap(R.id.editDone)
        // Choosing Warehouse and outside is expected to save geozone_ids "301_1" with type 1.
        idleUntil("saved") { trigger(2).getAsJsonObject("p")["geozone_ids"].asString == "301_1" }
        assertEquals(1, trigger(2).getAsJsonObject("p")["type"].asInt)

        click("Voltage")
        click("Trigger settings")
        click("fuel_lvl")
        type(R.id.lowValueTextView, "5")
        type(R.id.highValueTextView, "50")
        click("In range")
        tap(R.id.editDone)
        // The parameter bounds appear in the hint with one decimal, so 5 and 50 show as 5.0 and
        // 50.0.
        idleUntil("hint") { editor() && hint() == "fuel_lvl •  5.0 - 50.0 • in range" }
        tap(R.id.editDone)
        idleUntil("saved") { trigger(3).getAsJsonObject("p")["param"].asString == "fuel_lvl" }
        // Choosing In range stores type 0.
        assertEquals(0, trigger(3).getAsJsonObject("p")["type"].asInt)
    }

    @Test
    fun withoutAccessNothingIsAddedAndARefusedSaveKeepsTheEditor() {
        openSettings("fleet")
        // For the fleet user the switches are disabled and the add button is hidden. A save is
        // still attempted and must be refused with a toast while the editor stays open.
        idleUntil("switches") { !row("Speeding").findViewById<View>(R.id.templateSwitch).isEnabled }
        assertFalse(shown(R.id.addTemplateButton))
        click("Speeding")
        tap(R.id.editDone)
        idleUntil("told") { ShadowToast.getTextOfLatestToast() == "The notification could not be saved" }
        assertTrue(editor())
    }

    @Test
    fun geoFenceNotificationCreatesATemplateOfTheGeoFence() {
        firstSignIn()
        click("Geofences")
        settle("list") { shownText("Warehouse") != null }
        (shownText("Warehouse")!!.parent as View).findViewById<View>(R.id.geoFenceActionsButton).performClick()
        choose(R.id.itemGeoFenceNotification)
        click("When a unit leaves the geofence")
        clickId(R.id.doneImageButton)
        idleUntil("created") { template(5) != null }
        assertEquals("Warehouse", template(5)!!["n"].asString)
        // The whole trigger is compared as a JSON string, so any extra key or change in key order
        // fails the check.
        assertEquals("""{"t":"geozone","p":{"geozone_ids":"301_2","type":1}}""", trigger(5).toString())
    }
}
