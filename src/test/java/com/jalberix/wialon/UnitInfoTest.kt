/*
 * Opens the unit info screen and checks the shown values, the periodic refresh that runs only
 * while the controller is active, switching to another unit and an unknown unit. showInfo signs
 * in, shows the controller full screen and returns it, so that tests can call update and
 * changeUnit on it. server.setParameter changes a unit's parameter between refreshes.
 */
package com.jalberix.wialon

import android.os.Looper
import android.widget.LinearLayout
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.setParameter
import java.time.Duration

class UnitInfoTest : AppTest() {

    private fun showInfo(unitId: Long = 101) = UnitInfoController(unitId, "Truck 1", false).also {
        firstSignIn()
        activity.showFullScreen(it)
    }

    private fun rows(id: Int) = activity.findViewById<LinearLayout>(id).childCount

    /** Lets the refresh period pass. */
    private fun refreshPeriod() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    @Test
    fun infoTabShowsTheUnitsDataAndValues() {
        showInfo()
        waitForText("12.6 V")
        listOf("Voltage", "54 km/h", "pwr_ext", "vehicle_type", "Truck", "Department", "Logistics",
            "Service contract", "SC-2041", "Ivan Petrov", "+375291112233", "Reefer R-7").forEach {
            assertNotNull(it, shownText(it))
        }
        // A text value outranks the format, a custom value wraps it, a missing parameter is unknown.
        waitForText("On")
        waitForText("Tank 1 (120.5 l)")
        waitForText("Unknown")
        // Drivers without a name and a phone, and trailers without a name, are left out.
        assertEquals(1, rows(R.id.driversLayout))
        assertEquals(1, rows(R.id.trailersLayout))
    }

    @Test
    fun valuesRefreshOnlyWhileActive() {
        val controller = showInfo()
        waitForText("12.6 V")
        server.setParameter(101, "pwr_ext", 13.1)
        refreshPeriod()
        waitForText("13.1 V")

        // After update(false) a refresh period brings nothing: 13.1 V stays shown, and 14.2 V
        // appears only after update(true).
        controller.update(false)
        server.setParameter(101, "pwr_ext", 14.2)
        refreshPeriod()
        // Half a second of real time for background work, which must still not change the shown
        // value.
        repeat(50) { Thread.sleep(10); ShadowLooper.idleMainLooper() }
        assertNotNull(shownText("13.1 V"))
        controller.update(true)
        waitForText("14.2 V")
    }

    @Test
    fun changeUnitShowsTheOtherUnit() {
        val controller = showInfo()
        waitForText("Ivan Petrov")
        controller.changeUnit(102, "Truck 2")
        waitForText("Anna Sidorova")
        // The other unit's driver replaces the first's, and as it has no trailers the Trailers
        // section is gone.
        assertNull(shownText("Ivan Petrov"))
        assertNull(shownText("Trailers"))
    }

    @Test
    fun unknownUnitShowsNoData() {
        showInfo(999)
        waitForText("No data for this unit")
    }
}
