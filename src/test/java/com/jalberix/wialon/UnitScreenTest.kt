/*
 * Opens a unit from the monitoring list and checks its map marker, info and history, and switching
 * to other units by tapping a marker or by searching. mapObjects gathers the objects of every
 * MapView shown. markers keeps the placemarks whose userData is a UnitMarker, three of them once a
 * unit is open.
 */
package com.jalberix.wialon

import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UnitScreenTest : AppTest() {

    private fun title() = activity.findViewById<Toolbar>(R.id.toolbar)?.title?.toString()

    /** Opens a unit from the monitoring list, up to its marker on the map. */
    private fun openUnit(name: String) {
        firstSignIn()
        rowOf(name).performClick()
        settle("unit markers") { markers().size == 3 }
    }

    private fun mapObjects() = views().filterIsInstance<MapView>().flatMap { it.map.mapObjects.objects }

    private fun markers() = mapObjects().filterIsInstance<PlacemarkMapObject>().filter { it.userData is UnitMarker }

    @Test
    fun unitScreenShowsItsMarkerInfoAndHistoryAndSwitchesByMarker() {
        openUnit("Truck 1")
        // Truck 1 is the marker whose id is 101.
        assertEquals(53.9045 to 27.5615, markers().single { (it.userData as UnitMarker).id == 101L }.geometry.let { it.latitude to it.longitude })
        waitForText("12.6 V")
        clickId(R.id.up)
        click("History")
        waitForText("Day total")
        // Scrolling lays out the Trip row so click can find it; position 5 below does the same for
        // the speeding row.
        activity.findViewById<RecyclerView>(R.id.historyRecyclerView).scrollToPosition(1)
        click("Trip")
        idleUntil("the trip's track on the map") { mapObjects().any { it is PolylineMapObject } }
        // The info tab's unit reload clears the trip and its speeding before their delayed centring.
        clickId(R.id.up)
        activity.findViewById<RecyclerView>(R.id.historyRecyclerView).scrollToPosition(5)
        settle("the speeding row") { shownText("Max 95 km/h, limit 60 km/h (+35 km/h)") != null }
        click("Max 95 km/h, limit 60 km/h (+35 km/h)")
        click("Info")
        idleUntil("the events off the map") { mapObjects().none { it is PolylineMapObject } }
        // A further second lets the delayed centring come due after the events were cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val van = markers().single { (it.userData as UnitMarker).id == 103L }
        // Tapping Van 10's placemark at its own point opens its screen.
        van.tap(van.geometry)
        idleUntil("Van 10's screen") { title() == "Van 10" }
    }

    @Test
    fun searchOnTheMapSwitchesToTheFoundUnit() {
        openUnit("Truck 1")
        // The query is in upper case, so the search matches Truck 2 regardless of case.
        views().filterIsInstance<SearchView>().single().apply { isIconified = false; setQuery("TRUCK 2", false) }
        idleUntil("found unit") { shownText("Truck 2") != null }
        click("Truck 2")
        idleUntil("Truck 2's screen") { title() == "Truck 2" }
        // Choosing a result closes the search along with its list of results.
        idleUntil("search closed") { shownText("Truck 1") == null && views().filterIsInstance<SearchView>().single().isIconified }
    }
}
