/*
 * Checks the dashboard's status cards and geofence rows against the test server's units and zones.
 * counts() finds each card by its title and reads the count beside it, in the order of titles.
 * zones() pairs each shown geofence name with its unit count and drops rows with an empty name.
 * The last test edits unit positions and fields before signing in, so the dashboard loads those
 * values.
 */
package com.jalberix.wialon

import android.view.View
import androidx.appcompat.widget.Toolbar
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import server.moveUnit
import server.unit

class DashboardTest : AppTest() {

    /**
     * Kept in the order of the expected counts; titles shown on two lines carry their line break.
     */
    private val titles = listOf("Online", "Offline", "No\nmessages", "Moving", "Stationary", "Stationary with\nignition on",
        "Location by LBS", "No current\nstate")

    private fun openDashboard() {
        firstSignIn()
        click("Dashboard")
        waitForText("Online")
    }

    private fun counts() = titles.map { (shownText(it)!!.parent as View).findViewById<TextView>(R.id.unitsCount).text.toString() }

    /** The geofence rows: name and the number of units inside. */
    private fun zones() = views().filter { it.id == R.id.titleTextView && it.isShown }
        .map { (it as TextView).text.toString() to ((it.parent.parent as View).findViewById<TextView>(R.id.unitsCountTextView)).text.toString() }
        .filter { it.first.isNotEmpty() }

    @Test
    fun cardsCountTheUnitsOfEachStatus() {
        openDashboard()
        assertEquals(listOf("2", "1", "0", "1", "1", "0", "0", "1"), counts())
        // Waits until no shimmer placeholder shows, so loading is over before Online is tapped.
        idleUntil("shimmers hidden") { views().filterIsInstance<ShimmerFrameLayout>().none { it.isShimmerVisible } }

        click("Online")
        waitForText("Truck 2")
        assertNotNull(shownText("Truck 1"))
        assertNull(shownText("Van 10"))
        click("Truck 2")
        idleUntil("Truck 2's screen") { activity.findViewById<Toolbar>(R.id.toolbar)?.title == "Truck 2" }
    }

    @Test
    fun geoFencesWithUnitsInsideOpenTheGeoFencesScreen() {
        openDashboard()
        // With the default positions only City centre holds units, two of them.
        idleUntil("zones") { zones() == listOf("City centre" to "2") }
        click("City centre")
        settle("selected") { shownText("2552 ha") != null }
        assertNotNull(shownText("20.293 km"))

        click("Dashboard")
        // See all is wired once the zones have loaded.
        idleUntil("zones") { zones() == listOf("City centre" to "2") }
        click("See all")
        // The list loads once the map has started, 10 ms after the screen is made.
        settle("list") { shownText("Warehouse") != null }
    }

    @Test
    fun statusesFollowMessagesTripsAndIgnitionAndACircleHoldsOnlyItsInside() {
        // Truck 1 moves, placed by the cell network, to a corner of Depot's bounds outside its
        // circle; Truck 2 stands with the ignition on inside Depot; Van 10 has no messages.
        server.moveUnit(101, 53.909, 27.465)
        server.unit(101).getAsJsonObject("pos").addProperty("f", 0x20000)
        server.moveUnit(102, 53.905, 27.45)
        server.unit(102).addProperty("ignition", true)
        server.unit(103).apply { remove("lmsg"); remove("pos") }
        openDashboard()
        // Against the first test's 2, 1, 0, 1, 1, 0, 0, 1, one unit leaves Stationary for
        // Stationary with ignition on, one more has no messages and one is placed by LBS, while No
        // current state drops to 0.
        assertEquals(listOf("2", "1", "1", "1", "0", "1", "1", "0"), counts())
        // Only Truck 2 is inside Depot, since Truck 1 sits outside the circle; City centre, now
        // holding no unit, is not listed.
        idleUntil("zones") { zones() == listOf("Depot" to "1") }
    }
}
