/*
 * Robolectric tests of the monitoring screens: unit and group lists, search, unit and group menus,
 * live position updates, the visibility chooser and the last-message label helpers. Rows are found
 * by their text. search types into the first shown EditText, unitAction long-presses a unit row
 * and picks a menu item by id, and groupAction opens a group row's menu button. Results are
 * checked against the fake server's recorded data, such as locatorLinks and the users' properties,
 * or against the activity's clipboard and started intents.
 */
package com.jalberix.wialon

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import com.jalberix.wialon.presentation.main.units.getUnitLastMessageTime
import com.jalberix.wialon.presentation.main.units.getUnitLastMessageTimeBackgroundColor
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.moveUnit

class MonitoringTest : AppTest() {

    private fun search(query: String) {
        // The first shown EditText is the search field of the current tab. The main looper is
        // drained so the filter is applied before the next check.
        views().filterIsInstance<EditText>().first { it.isShown }.setText(query)
        ShadowLooper.idleMainLooper()
    }

    private fun unitAction(unit: String, id: Int) {
        rowOf(unit).performLongClick()
        choose(id)
    }

    private fun groupAction(group: String, id: Int) {
        // The group's menu button is found through the parent of the row's name text, so it
        // belongs to that group.
        waitForText(group)
        (shownText(group)!!.parent as View).findViewById<View>(R.id.groupMenu).performClick()
        choose(id)
    }

    @Test
    fun listsTheUnitsAndGroupsAndKeepsTheChosenTab() {
        firstSignIn()
        listOf("Truck 1", "Truck 2", "Van 10").forEach { waitForText(it) }
        // At least one row must show the days_ago label formatted with 2.
        waitForText(activity.getString(R.string.days_ago, "2"))
        click("Groups")
        waitForText("Trucks")
        waitForText("Vans")
        // After the restart, opening the demo account must bring back the Groups tab that was
        // chosen before.
        newActivity()
        click("demo")
        waitForText("Vans")
    }

    @Test
    fun searchNarrowsEachList() {
        firstSignIn()
        waitForText("Van 10")
        search("truck")
        idleUntil("search") { shownText("Van 10") == null }
        assertNotNull(shownText("Truck 2"))
        click("Groups")
        search("van")
        idleUntil("group search") { shownText("Trucks") == null }
        assertNotNull(shownText("Van 10"))
    }

    @Test
    fun unitMenuCopiesCoordinatesAndOpensTheNavigationChooser() {
        firstSignIn()
        unitAction("Truck 1", R.id.copyCoordinates)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Coordinates are copied with seven decimals, while the list row shows five (see the
        // position test below).
        assertEquals("53.9045000, 27.5615000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        unitAction("Truck 1", R.id.itemNavigationApps)
        idleUntil("chooser") { activity.supportFragmentManager.findFragmentByTag(NavigationAppsChooserFragment.TAG) != null }
    }

    /**
     * The share intent is wrapped in a chooser, so the link is the EXTRA_TEXT of the intent inside
     * EXTRA_INTENT. nextStartedActivity hands each started activity over once, so repeated calls
     * return null until the next share.
     */
    private fun sharedLink(): String? = shadowOf(activity).nextStartedActivity
        ?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)

    @Test
    fun shareLocationOfAUnitAndOfAGroupGivesALink() {
        firstSignIn()
        unitAction("Truck 1", R.id.itemShareLocation)
        click("1 hour")
        var link: String? = null
        idleUntil("unit link") { sharedLink()?.also { link = it } != null }
        // The part of the link after "t=" keys server.locatorLinks, whose first element lists the
        // shared unit ids: only 101 for Truck 1.
        assertEquals(listOf(101L), server.locatorLinks[link!!.substringAfter("t=")]!!.first)
        click("Groups")
        groupAction("Trucks", R.id.itemShareLocation)
        click("1 day")
        idleUntil("group link") { sharedLink()?.also { link = it } != null }
        // The group link covers both trucks, 101 and 102.
        assertEquals(listOf(101L, 102L), server.locatorLinks[link!!.substringAfter("t=")]!!.first)
    }

    @Test
    fun aRefusedLinkShowsTheErrorToast() {
        firstSignIn()
        waitForText("Truck 1")
        // Unit 101 is removed on the server after its row is listed, so the later link request for
        // it is refused.
        server.data.getAsJsonArray("units").removeAll { it.asJsonObject["id"].asLong == 101L }
        unitAction("Truck 1", R.id.itemShareLocation)
        click("1 hour")
        idleUntil("toast") { ShadowToast.getTextOfLatestToast() == "The link could not be created" }
    }

    @Test
    fun aNewPositionOnTheServerShowsInTheList() {
        firstSignIn()
        waitForText("53.90450, 27.56150")
        server.moveUnit(101, 54.0, 27.7)
        // The list picks up the server-side move with no user action and shows it with five
        // decimals.
        waitForText("54.00000, 27.70000")
    }

    @Test
    fun theMonitoringListLeavesOutUnchosenUnits() {
        firstSignIn()
        waitForText("Van 10")
        activity.findViewById<View>(R.id.visibilityButton).performClick()
        ShadowLooper.idleMainLooper()
        click("Van 10")
        click("Save")
        val property = server.users[0].getAsJsonObject("item").getAsJsonObject("prp")
        idleUntil("saved list") { property.has("m_monu") }
        // Unchecking Van 10 and saving stores the remaining ids, 101 and 102, as a JSON array
        // string under m_monu.
        assertEquals("[101,102]", property["m_monu"].asString)
        idleUntil("list without Van 10") { shownText("Van 10") == null && shownText("Truck 1") != null }
    }

    @Test
    fun theLastMessageLabelGoesBySecondsMinutesHoursAndDays() {
        // Each case is 1 ms short of the next unit. For example, 59999 ms gives "59 sec" and
        // 3599999 ms gives "59 min".
        val now = 10L * 86400000
        assertEquals("59 sec ago", getUnitLastMessageTime(activity, now, now - 59999))
        assertEquals("59 min ago", getUnitLastMessageTime(activity, now, now - 3599999))
        assertEquals("23 h ago", getUnitLastMessageTime(activity, now, now - 86399999))
        assertEquals("2 d ago", getUnitLastMessageTime(activity, now, now - 2 * 86400000))
        // A time later than now is shown as 0 sec rather than a negative value.
        assertEquals("0 sec ago", getUnitLastMessageTime(activity, now, now + 5000))
        // 300000 ms is still green and 300001 is yellow. 86400000 ms is still red, and one more
        // gives alpha_black_12.
        assertEquals(R.color.green_light, getUnitLastMessageTimeBackgroundColor(300000))
        assertEquals(R.color.yellow_light, getUnitLastMessageTimeBackgroundColor(300001))
        assertEquals(R.color.red_light, getUnitLastMessageTimeBackgroundColor(86400000))
        assertEquals(R.color.alpha_black_12, getUnitLastMessageTimeBackgroundColor(86400001))
    }
}
