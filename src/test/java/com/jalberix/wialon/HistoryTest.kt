/*
 * Tests a unit's history screen on its own: UnitHistoryController is shown above a HistoryHost
 * that records every event the screen asks to put on the map. Tests read the event rows' titles
 * and details and tap rows. The recorded events, and their tracks, are compared with the messages
 * in the test server's data file. Times are in seconds from the UTC day start.
 */
package com.jalberix.wialon

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.TimeZone

/** The unit screen's listener stand-in: keeps what it was asked to show on the map. */
class HistoryHost : Controller(), UnitHistoryController.HistoryListener {
    /**
     * Each entry is the event and its parent trip, or null for the trip when the plain event call
     * came.
     */
    val shown = mutableListOf<Pair<UnitEvent?, UnitEvent?>>()

    /**
     * Shows an empty frame, since the host has nothing of its own to draw.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?) = FrameLayout(container.context)

    override fun showEventOnMap(event: UnitEvent) {
        shown.add(event to null)
    }

    override fun showSpeedingEventOnMap(event: UnitEvent?, parentTrip: UnitEvent?) {
        shown.add(event to parentTrip)
    }
}

/**
 * A screen 2000 dp tall lets every event row be laid out at once, so texts() sees them all.
 */
@Config(qualifiers = "h2000dp")
class HistoryTest : AppTest() {

    private val host = HistoryHost()

    private fun openHistory(unitId: Long): UnitHistoryController<HistoryHost> {
        firstSignIn()
        activity.showFullScreen(host)
        // The host is shown first so the history lies over it and reports taps to it.
        return UnitHistoryController(unitId, "Truck", host).also { activity.showFullScreen(it) }
    }

    private fun texts(id: Int) = views().filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

    /** The positions of unit 101's messages in the data file from..to (s). */
    private fun messages(from: Long, to: Long) = server.data.getAsJsonObject("history").getAsJsonObject("101")
        .getAsJsonArray("messages").map { it.asJsonObject }.filter { it["t"].asLong in from..to }
        .map { it["y"].asDouble to it["x"].asDouble }

    /**
     * Checks for the same number of points, then each point within 1e-6 degrees of its message.
     */
    private fun assertTrack(expected: List<Pair<Double, Double>>, event: UnitEvent) {
        assertEquals(expected.size, event.track.size)
        expected.zip(event.track).forEach { (m, p) ->
            assertEquals(m.first, p.latitude, 1e-6)
            assertEquals(m.second, p.longitude, 1e-6)
        }
    }

    private fun shownEvent(text: String): UnitEvent {
        click(text)
        // Fails if nothing, or a null event, was recorded.
        return host.shown.last().first!!
    }

    @Test
    fun showsTheDaysEventsAndHandsATappedOneToTheMap() {
        openHistory(101)
        waitForText("Day total")
        assertEquals(listOf("Day total", "Trip", "Ignition on", "Parking", "Trip", "Speeding", "Ignition on", "Event",
            "Parking", "Event", "Fuel filling", "Fuel drain"), texts(R.id.historyTitle))
        assertEquals("Trips: 55 min, 34.3 km\nParkings: 13 h 5 min\nIgnition on: 1 h 5 min", texts(R.id.historyDetails)[0])

        val speeding = shownEvent("Max 95 km/h, limit 60 km/h (+35 km/h)")
        // A speeding arrives with its trip as the second value.
        val trip = host.shown.last().second!!
        assertEquals(Event.STATE_SPEEDING, speeding.type)
        assertEquals(listOf(speeding), trip.childEventList.filter { it?.type == Event.STATE_SPEEDING })
        assertEquals(trip, shownEvent("40 min · 22.5 km · avg 34 km/h · max 95 km/h\nFuel used: 3.7 l (60.5 l → 56.8 l)"))
        // A trip tapped on its own comes with no parent.
        assertNull(host.shown.last().second)
    }

    @Test
    fun tracksAndFuelJumpsComeFromTheUnitsMessages() {
        openHistory(101)
        // The UTC day start in seconds: a now of 90000 gives 86400.
        val day = server.now() / 86400 * 86400
        assertTrack(messages(day, day + 86400), shownEvent("Day total"))
        val trip = shownEvent("40 min · 22.5 km · avg 34 km/h · max 95 km/h\nFuel used: 3.7 l (60.5 l → 56.8 l)")
        // The trip spans 28800 to 31200 s after the day start, the 40 minutes shown in its row.
        assertTrack(messages(day + 28800, day + 31200), trip)
        assertTrack(messages(day + 30000, day + 30300), trip.childEventList.first { it?.type == Event.STATE_SPEEDING }!!)

        val filling = shownEvent("40.0 l")
        // The filling's time is the day start plus 36000 s, and its place is 54.08, 27.6.
        assertEquals(listOf(Event.STATE_FUELING, day + 36000, 54.08, 27.6), listOf(filling.type, filling.timeDiff, filling.latDiff, filling.lonDiff))
        assertEquals(Event.STATE_THEFT, shownEvent("20.0 l").type)
    }

    @Test
    fun aPickedDayShowsItsEvents() {
        openHistory(101)
        waitForText("Day total")
        clickId(R.id.historyDay)
        // Yesterday's date in UTC is set on the picker and then confirmed.
        val yesterday = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = (server.now() - 86400) * 1000 }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleUntil("yesterday's events") { texts(R.id.historyTitle) == listOf("Day total", "Parking", "Trip", "Ignition on") }
    }

    @Test
    fun tellsOfAnErrorAndOfADayWithoutEvents() {
        // The history of unit 999 ends in Access denied.
        val history = openHistory(999)
        waitForText("Access denied")
        // As the unit screen does: the pages change unit, then the shown one updates.
        history.changeUnit(102, "Truck 2")
        history.update(true)
        // Unit 102 has no events for the day.
        waitForText("No events on this day")
    }
}
