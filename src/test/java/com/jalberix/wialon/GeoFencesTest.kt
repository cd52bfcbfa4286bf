/*
 * Exercises the geofence list, details and editor end to end against the test server's JSON, and
 * reads results straight from it. zone(id) looks in the first resource's zl map, members() in
 * group 1's zns list, and visibleZones() in the first user's znsvlist setting. Rows are found by
 * their shown name and acted on through their popup menu. answer() presses a dialog button and
 * then runs the main looper so the result is handled. Some tests change that JSON mid-flow, such
 * as the acl entry, to make a save fail and then succeed.
 */
package com.jalberix.wialon

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.presentation.geofences.geofencedetails.ColorSelectorView
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationController
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.mapview.MapView
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import server.resources

class GeoFencesTest : AppTest() {

    private fun openGeoFences(user: String = "demo") {
        firstSignIn(user)
        click("Geofences")
        settle("list") { shownText("Depot") != null }
    }

    /**
     * Null once the zone id is gone, which the delete test relies on.
     */
    private fun zone(id: Int) = server.resources[0].getAsJsonObject("zl")["$id"]?.asJsonObject

    private fun members() = server.resources[0].getAsJsonObject("zg")["1"].asJsonObject["zns"].asJsonArray.map { it.asInt }

    /**
     * The raw JSON string; null in the default data until a geofence is shown.
     */
    private fun visibleZones() = server.users[0]["item"].asJsonObject["prp"].asJsonObject["znsvlist"]?.asString

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Only shown rows, in display order, so rows on screens lying beneath do not count.
     */
    private fun names() = views().filter { it.id == R.id.geoFenceNameTextView && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * Fails unless exactly one MapView is among the views.
     */
    private fun map() = views().filterIsInstance<MapView>().single().map

    /** Types into the shown text field with the id (the topmost, when screens lie over each other). */
    private fun type(id: Int, text: String) = views().filterIsInstance<EditText>().last { it.id == id && it.isShown }.setText(text)

    /**
     * Waits for the row, then returns the name's parent, which holds the row's buttons.
     */
    private fun geoFenceRow(name: String): View {
        settle(name) { shownText(name) != null }
        return shownText(name)!!.parent as View
    }

    /** Picks the action from the row's menu. */
    private fun action(name: String, item: Int) {
        geoFenceRow(name).findViewById<View>(R.id.geoFenceActionsButton).performClick()
        choose(item)
    }

    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Runs what the button posted before the test reads the server.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listOnTheMapIsSearchedByName() {
        openGeoFences()
        assertEquals(listOf("City centre", "Depot", "Warehouse"), names())
        val search = views().filterIsInstance<EditText>().single()
        assertEquals("Search among 3 geofences", search.hint)
        assertEquals(1, map().layers.size)

        // Typed in capitals yet matches Warehouse, so the search ignores case.
        search.setText("HOUSE")
        settle("filtered") { names() == listOf("Warehouse") }
    }

    @Test
    fun selectingCentresTheMapAndShowsAreaAndPerimeter() {
        openGeoFences()
        click("Depot")
        // A circle of 1100 m: pi * 1100^2 m2 and 2 * pi * 1100 m.
        settle("area") { text(R.id.areaTextView) == "%.3f ha".format(PI * 1100 * 1100 / 10000) }
        // For Depot this gives 380.133 ha and 6.912 km.
        assertEquals("%.3f km".format(2 * PI * 1.1), text(R.id.perimeterTextView))
        // A hidden geofence is shown to be seen.
        assertEquals("""{"301":[1]}""", visibleZones())
        // The camera target must come within 0.001 degrees of Depot's centre at 53.9, 27.45.
        settle("centred") { map().cameraPosition.target.let { Math.abs(it.latitude - 53.9) < 1e-3 && Math.abs(it.longitude - 27.45) < 1e-3 } }

        // A rectangle of 0.02 degrees from latitude 54.07: 1305 m by 2224 m.
        click("Warehouse")
        settle("polygon") { text(R.id.areaTextView) == "290.213 ha" }
        assertEquals("7.057 km", text(R.id.perimeterTextView))
    }

    @Test
    fun shownOrHiddenIsKeptInTheUserSettings() {
        openGeoFences()
        assertNull(visibleZones())
        geoFenceRow("Depot").findViewById<View>(R.id.geoFenceVisibilityButton).performClick()
        // Also waits for the progress bar to go, so the next tap is not made during the request.
        settle("shown") { visibleZones() == """{"301":[1]}""" && !shown(R.id.progressBar) }
        // The list now knows it shown, so the same button hides it.
        geoFenceRow("Depot").findViewById<View>(R.id.geoFenceVisibilityButton).performClick()
        // Hiding leaves an empty list under 301 rather than dropping the key.
        settle("hidden") { visibleZones() == """{"301":[]}""" }
    }

    @Test
    fun deleteOnlyAfterConfirmation() {
        openGeoFences()
        action("Warehouse", R.id.itemDeleteGeoFence)
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling leaves the zone on the server.
        assertNotNull(zone(2))

        action("Warehouse", R.id.itemDeleteGeoFence)
        answer(DialogInterface.BUTTON_POSITIVE)
        settle("deleted") { names() == listOf("City centre", "Depot") }
        assertNull(zone(2))
        // Deletion also takes zone 2 out of group 1, which held 1 and 2.
        assertEquals(listOf(1), members())
    }

    @Test
    fun copyKeepsTheShapeAndOpensTheEditor() {
        openGeoFences()
        action("Depot", R.id.itemCopyGeoFence)
        waitForText("Depot (copy)")
        // The copy is stored as zone 4 and keeps zone 1's shape, description and colour.
        val copy = zone(4)!!
        assertEquals(zone(1)!!["p"], copy["p"])
        assertEquals("Main depot", copy["d"].asString)
        assertEquals(zone(1)!!["c"], copy["c"])
    }

    @Test
    fun createCircleWithDescriptionZoomColourAndGroup() {
        openGeoFences()
        clickId(R.id.addGeofencesButton)
        idleUntil("name editor") { views().any { it is EditText && it.id == R.id.nameTextView && it.isShown } }
        type(R.id.nameTextView, "Yard")
        clickId(R.id.okButton)
        // The description tells where the map's centre is until the user writes one.
        map().move(CameraPosition(Point(53.9, 27.45), 14f, 0f, 0f))
        settle("address") { shownText("Depot Street, Minsk") != null }
        click("Description")
        type(R.id.descriptionTextView, "Night parking")
        clickId(R.id.doneImageButton)
        // Once a description is written, moving the map no longer changes it.
        map().move(CameraPosition(Point(53.93, 27.49), 14f, 0f, 0f))
        settle("description") { shownText("Night parking") != null }

        click("Shown at zoom")
        type(R.id.minVisibilityTextView, "3")
        type(R.id.maxVisibilityTextView, "17")
        clickId(R.id.editDone)
        waitForText("3-17")
        (views().filterIsInstance<ColorSelectorView>().single().getChildAt(2)).performClick()
        click("Groups")
        click("Work sites")
        // This Save closes the group list; the next one saves the geofence.
        click("Save")
        waitForText("Work sites")
        click("Save")
        click("The geofence is created")

        settle("selected") { shownText("Yard") != null && text(R.id.areaTextView).isNotEmpty() }
        val zone = zone(4)!!
        // Zoom 3-17 is stored as min 2 and max 16, one below each shown value; the colour is the
        // one from the third swatch.
        assertEquals(listOf("Yard", "Night parking", "2", "16", "3", "${0xFFFB8C00}"), listOf("n", "d", "min", "max", "t", "c").map { zone[it].asString })
        val point = zone["p"].asJsonArray.single().asJsonObject
        // The centre follows the last camera move, 53.93, 27.49, not the first one.
        assertEquals(53.93, point["y"].asDouble, 0.02)
        assertEquals(27.49, point["x"].asDouble, 0.02)
        // The area uses the stored radius, so it matches whatever radius the circle was given.
        assertEquals("%.3f ha".format(PI * point["r"].asDouble * point["r"].asDouble / 10000), text(R.id.areaTextView))
        // Zone 4 joins group 1 beside zones 1 and 2, and is the only zone marked visible.
        assertEquals(listOf(1, 2, 4), members())
        assertEquals("""{"301":[4]}""", visibleZones())
    }

    @Test
    fun zoomRangeOrGroupsAloneAreSaved() {
        openGeoFences()
        action("Warehouse", R.id.itemEditGeoFence)
        waitForText("1-19")
        // The zoom buttons may show before the map is ready; it is on the geofence 100 ms after.
        settle("map") { shown(R.id.zoomInButton) }
        // Advances the clock 200 ms so the map has reached the geofence before the zoom.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        activity.findViewById<View>(R.id.zoomInButton).performClick()
        // Zooming the map alone leaves nothing to save.
        assertFalse(shown(R.id.saveButton))
        click("Shown at zoom")
        type(R.id.minVisibilityTextView, "5")
        clickId(R.id.editDone)
        click("Save")
        click("The geofence is saved")
        // A min of 5 typed is stored as 4, and the shape keeps its four points.
        settle("saved") { zone(2)!!["min"].asInt == 4 }
        assertEquals(4, zone(2)!!["p"].asJsonArray.size())

        action("Warehouse", R.id.itemEditGeoFence)
        click("Groups")
        click("Work sites")
        click("Save")
        // Back from the groups opened again keeps the choice made.
        click("Groups")
        // Goes back through the toolbar's only image button instead of Save.
        views(views().last { it is Toolbar && it.isShown }).single { it is ImageButton }.performClick()
        click("Save")
        click("The geofence is saved")
        // Tapping Work sites took Warehouse out of group 1, leaving Depot's zone 1.
        assertEquals(listOf(1), members())
    }

    @Test
    fun groupsAreSavedOnARetryAfterAFailure() {
        openGeoFences()
        action("Depot", R.id.itemEditGeoFence)
        click("Groups")
        click("Work sites")
        click("Save")
        val acl = server.resources[0].getAsJsonObject("acl")
        // With this acl value the save fails; the larger value restored below lets the retry
        // through.
        acl.addProperty("1", 1)
        click("Save")
        click("The geofence could not be saved")
        acl.add("1", JsonPrimitive(67108863))
        click("Save")
        click("The geofence is saved")
        // The retry keeps the group choice made before the failure: zone 1 is out and zone 2
        // stays.
        assertEquals(listOf(2), members())
    }

    @Test
    fun descriptionIsShownAndEditedFromTheList() {
        openGeoFences()
        action("Depot", R.id.itemGeoFenceDescription)
        waitForText("Main depot")
        // Done is pressed once before typing, to reach the editable field, and once after typing
        // to save.
        clickId(R.id.doneImageButton)
        type(R.id.descriptionTextView, "Main depot, gate 2")
        clickId(R.id.doneImageButton)
        click("The description is saved")
        assertEquals("Main depot, gate 2", zone(1)!!["d"].asString)
        // Saving the description leaves the circle's radius at 1100 m.
        assertEquals(1100, zone(1)!!["p"].asJsonArray[0].asJsonObject["r"].asInt)
    }

    @Test
    fun aUserWhoMayNotEditOnlyReads() {
        openGeoFences("fleet")
        assertFalse(shown(R.id.addGeofencesButton))
        geoFenceRow("City centre").findViewById<View>(R.id.geoFenceActionsButton).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Of the row's menu, only the description item is visible to this user.
        assertEquals(listOf(R.id.itemGeoFenceDescription), (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId })
        choose(R.id.itemGeoFenceDescription)
        // An HTML description is shown as a page.
        idleUntil("page") { shown(R.id.descriptionWebView) }
        // With no done button the description cannot be edited.
        assertFalse(shown(R.id.doneImageButton))
    }

    @Test
    fun notificationFromTheEditorSavesTheGeoFenceFirst() {
        openGeoFences()
        action("Depot", R.id.itemEditGeoFence)
        // Nothing is saved before the details have loaded.
        waitForText("1-19")
        click("Name")
        type(R.id.nameTextView, "Old depot")
        clickId(R.id.okButton)
        click("Create notification")
        click("When a unit leaves the geofence")
        clickId(R.id.doneImageButton)
        // The notification screen is at the top of the back stack.
        val notification = activity.router.backstack.last().controller as GeoFenceNotificationController<*>
        idleUntil("saved") { notification.controlParameters != null }
        // geozone_ids joins 301 and the zone id with an underscore.
        assertEquals("""{"geozone_ids":"301_1","type":1}""", notification.controlParameters)
        assertEquals("Old depot", zone(1)!!["n"].asString)
        // The details screen has left the back stack once the geofence is saved.
        assertTrue(activity.router.backstack.none { it.controller.javaClass.simpleName == "GeoFenceDetailsController" })
    }
}
