/*
 * Exercises the reports screen: the template, object and interval it preselects, how preset
 * intervals fall in the server's zone, how it builds a PDF and opens it in a viewer, and how it
 * copes when the server lacks report access, a template or an object. openReports signs in and
 * opens the Reports tab until Group mileage and Trucks show. openedPdf catches the viewer intent,
 * reads the file it names from filesDir/reports and checks its PDF structure. The @Before hook
 * runs first in each test so FileProvider resolves that test's own folders.
 */
package com.jalberix.wialon

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.reports.ReportsController
import com.jalberix.wialon.presentation.settings.SettingsController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.removeReportTemplate
import server.resources
import server.unit

class ReportsTest : AppTest() {

    /** FileProvider keeps its roots while the process lives; each test has new folders. */
    @Before
    fun forgetFileRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun openReports(user: String = "demo") {
        firstSignIn(user)
        click("Reports")
        waitForText("Group mileage")
        waitForText("Trucks")
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Formats like the screen's date fields, e.g. "Mon, 30.11.2026", in the given zone.
     */
    private fun day(zone: SimpleTimeZone, ms: Long) = SimpleDateFormat("EEE, dd.MM.yyyy", Locale.getDefault()).apply { timeZone = zone }.format(ms)

    /** The viewer's intent for the report; its file is a well-formed PDF showing the texts. */
    private fun openedPdf(vararg texts: String): File {
        var intent: Intent? = null
        // Keeps the first activity started since the last check for the assertions below.
        idleUntil("viewer") { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("application/pdf", intent!!.type)
        val file = File(activity.filesDir, "reports/" + intent!!.data!!.lastPathSegment)
        // ISO-8859-1 maps each byte to one char, so the string indexes below equal byte offsets in
        // the file.
        val pdf = file.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"))
        // The number on the line after startxref is the byte offset of the xref table, which must
        // begin exactly there.
        assertTrue(pdf.startsWith("xref", pdf.substringAfterLast("startxref\n").lines().first().toInt()))
        // Each in-use xref entry holds a ten-digit offset; entry i must point at the header of
        // object i+1, so objects are numbered from 1 in table order.
        Regex("(\\d{10}) 00000 n").findAll(pdf).forEachIndexed { i, it -> assertTrue(pdf.startsWith("${i + 1} 0 obj", it.groupValues[1].toInt())) }
        texts.forEach { assertTrue(it, it in pdf) }
        return file
    }

    @Test
    fun screenPreselectsTemplateObjectAndToday() {
        openReports()
        // The from date is today in a zero-offset zone, and the end time is the day's last minute.
        assertEquals(day(SimpleTimeZone(0, ""), System.currentTimeMillis()), text(R.id.fromDateTextView))
        assertEquals(" | 11:59 PM", text(R.id.toTimeTextView))
    }

    @Test
    fun landscapeUnitReportOverTodayIsSavedUnderItsCleanNameAndOpened() {
        server.unit(101).addProperty("nm", "Truck 1 <A/B>")
        openReports()
        click("Group mileage")
        click("Trips")
        waitForText("Truck 1 <A/B>")
        click("Portrait")
        click("Landscape")
        click("OK")
        clickId(R.id.executeButton)
        // A MediaBox 842 wide and 595 high is wider than tall, as the Landscape choice asks.
        val file = openedPdf("Trips", "Truck 1 <A/B> | 14 | ", "/MediaBox [0 0 842 595]")
        val today = SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { timeZone = SimpleTimeZone(0, "") }.format(System.currentTimeMillis())
        // Each of <, / and > in the unit's name became a space: "Truck 1 <A/B>" gives "Truck 1  A
        // B ", then a space and the interval from today to today.
        assertEquals("Trips Truck 1  A B  $today-$today.pdf", file.name)
    }

    @Test
    fun intervalWithoutDataShowsTheOverlayUntilTapped() {
        openReports()
        click("Group mileage")
        click("Trips")
        click("Truck 1")
        click("Van 10")
        clickId(R.id.executeButton)
        waitForText("There is no data for this object in the interval")
        click("Build report again")
        assertTrue(shownText("There is no data for this object in the interval") == null)
        waitForText("Build report")
    }

    @Test
    fun userWithoutReportAccessIsDenied() {
        openReports("fleet")
        clickId(R.id.executeButton)
        waitForText("Access denied")
    }

    @Test
    fun makeReportOfAUnitPreselectsItAndABoundTemplateFitsOnlyItsGroups() {
        firstSignIn()
        // The first list has 101 as its first entry and brings Trips and Truck 1; the second has
        // only 202, as its second entry, and brings Group mileage and Trucks.
        AppNavigator(activity).showReports(listOf(101L, null))
        waitForText("Trips")
        waitForText("Truck 1")
        click("Settings")
        AppNavigator(activity).showReports(listOf(null, 202L))
        waitForText("Group mileage")
        waitForText("Trucks")
    }

    @Test
    fun presetsAreDaysOfTheServerZone() {
        // tz is in seconds, so 32400 matches the zone's 32400000 ms, a nine-hour offset.
        user("demo").getAsJsonObject("item").getAsJsonObject("prp").addProperty("tz", "32400")
        openReports()
        val zone = SimpleTimeZone(32400000, "")
        fun preset(id: Int) {
            clickId(R.id.moreButton)
            choose(id)
        }
        preset(R.id.yesterday)
        assertEquals(day(zone, System.currentTimeMillis() - 86400000), text(R.id.toDateTextView))
        // Yesterday runs from 12:00 AM, and its to date is the day before today in that zone.
        assertEquals(" | 12:00 AM", text(R.id.fromTimeTextView))
        preset(R.id.week)
        assertTrue(text(R.id.fromDateTextView).startsWith("Mon") && text(R.id.toDateTextView).startsWith("Sun"))
        preset(R.id.month)
        val month = Calendar.getInstance(zone).apply { add(Calendar.MONTH, -1) }
        assertEquals(day(zone, month.apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis), text(R.id.fromDateTextView))
        assertEquals(day(zone, month.apply { set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }.timeInMillis), text(R.id.toDateTextView))
        // On a Sunday (the locale's first day of week) the week before is still the one taken.
        val reports = activity.router.backstack.flatMap { it.controller.childRouters }.flatMap { it.backstack }.map { it.controller }.filterIsInstance<ReportsController>().single()
        // Noon on 13 Dec 2026 in the zone, divided by 1000 because ServerTime takes seconds; that
        // day is a Sunday, and the week picked is 30 Nov to 6 Dec, not 7 to 13 Dec.
        reports.setServerTime(ServerTime(Calendar.getInstance(zone).apply { set(2026, Calendar.DECEMBER, 13, 12, 0) }.timeInMillis / 1000, zone))
        preset(R.id.week)
        assertEquals("Mon, 30.11.2026", text(R.id.fromDateTextView))
        assertEquals("Sun, 06.12.2026", text(R.id.toDateTextView))
    }

    @Test
    fun reportBuiltWhileTheScreenWasAwayIsShownOnReturn() {
        openReports()
        // Executing and moving to Settings happen while holding server's monitor, so any server
        // work synchronized on it waits until the reports screen is away.
        synchronized(server) {
            clickId(R.id.executeButton)
            activity.showFullScreen(SettingsController())
            ShadowLooper.idleMainLooper()
        }
        // Once the report file exists, the short sleep and idle let its result reach the main
        // thread before going back to the screen.
        idleUntil("report built") { File(activity.filesDir, "reports").list()?.isNotEmpty() == true }
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        activity.router.handleBack()
        openedPdf("Group mileage", "Truck 1 | 14 | ")
    }

    @Test
    fun removedTemplateIsReplacedByTheFirstLeft() {
        openReports()
        // Template 1 of resource 301 is removed while the screen shows it, and the screen falls
        // back to Trips.
        server.removeReportTemplate(301, 1)
        waitForText("Trips")
        waitForText("Truck 1")
    }

    @Test
    fun templateBoundToNoShownUnitLeavesNothingToExecute() {
        // The template under key 3, reached below as Geofence visits, becomes a unit template
        // bound only to unit 999, which none of the listed units is.
        server.resources.first().getAsJsonObject("rep").getAsJsonObject("3").apply {
            addProperty("ct", "avl_unit")
            add("bind", JsonObject().apply { add("avl_unit", JsonArray().apply { add(999) }) })
        }
        openReports()
        click("Group mileage")
        click("Trips")
        waitForText("Truck 1")
        click("Trips")
        click("Geofence visits")
        waitForText("Not selected")
        // With no object to choose, Not selected shows and execution stays disabled.
        assertFalse(activity.findViewById<Button>(R.id.executeButton).isEnabled)
    }

    @Test
    fun objectOfTheFormerTemplateIsNotBroughtBackWhenTheScreenReturns() {
        // An empty zg on the first resource leaves Geofence group visits with nothing to select.
        server.resources.first().add("zg", JsonObject())
        openReports()
        click("Group mileage")
        click("Geofence group visits")
        waitForText("Not selected")
        activity.showFullScreen(SettingsController())
        ShadowLooper.idleMainLooper()
        activity.router.handleBack()
        waitForText("Geofence group visits")
        // After coming back, the screen keeps the chosen template without restoring the earlier
        // Group mileage object, so execution stays disabled.
        assertFalse(activity.findViewById<Button>(R.id.executeButton).isEnabled)
    }
}
