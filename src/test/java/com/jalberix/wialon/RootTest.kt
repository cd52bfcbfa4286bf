/*
 * Checks the root screen after sign-in: its tabs and when Reports is hidden, the auto-lock modes
 * applied through FLAG_KEEP_SCREEN_ON, the kept map layer, the What's new page, the Settings
 * badge, the local licence warning and the update, rate and survey dialogs. Dialog checks go
 * through latestDialogText, which reads the latest dialog only while it is showing. The rate and
 * survey tests seed the app_settings preferences before sign-in to set up the dialogs' timing
 * rules.
 */
package com.jalberix.wialon

import android.content.Intent
import android.os.BatteryManager
import android.view.WindowManager
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class RootTest : AppTest() {

    /**
     * Kotlin's infix and binds tighter than !=, so this compares the masked flag bit with zero.
     */
    private fun keepsScreenOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /** Power as a device tells it: the battery's state first, which a late settings update reads, then the broadcast. */
    private fun power(connected: Boolean) {
        // Plugged is BATTERY_PLUGGED_AC when connected and 0 otherwise; being sticky, the intent
        // stays for later readers of ACTION_BATTERY_CHANGED.
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, if (connected) BatteryManager.BATTERY_PLUGGED_AC else 0))
        activity.sendBroadcast(Intent(if (connected) Intent.ACTION_POWER_CONNECTED else Intent.ACTION_POWER_DISCONNECTED))
    }

    /**
     * Each choice goes through Settings, the row, the option and then OK.
     */
    private fun choose(row: String, option: String) {
        click("Settings")
        click(row)
        click(option)
        click("OK")
    }

    private fun latestDialogText(text: String) =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { shownText(text, it.window!!.decorView) }

    @Test
    fun rootShowsItsTabs() {
        firstSignIn()
        listOf("Monitoring", "Dashboard", "Geofences", "Notifications", "Reports", "Settings").forEach {
            assertNotNull(it, shownText(it))
        }
    }

    @Test
    fun reportsTabNeedsTheReportsService() {
        // An empty svcs object leaves the user with no services, and so no Reports tab.
        user("demo").getAsJsonObject("features").add("svcs", com.google.gson.JsonObject())
        firstSignIn()
        assertNull(shownText("Reports"))
    }

    @Test
    fun neverLockKeepsTheScreenOn() {
        firstSignIn()
        assertFalse(keepsScreenOn())
        choose("Auto-lock", "Never lock the screen")
        idleUntil("screen kept on") { keepsScreenOn() }
        waitForText("Never lock the screen")
    }

    @Test
    fun keepOnWhileChargingFollowsThePower() {
        firstSignIn()
        choose("Auto-lock", "Keep the screen on while charging")
        waitForText("Keep the screen on while charging")
        power(true)
        idleUntil("screen kept on") { keepsScreenOn() }
        power(false)
        idleUntil("screen lock") { !keepsScreenOn() }

        choose("Auto-lock", "Lock the screen as usual")
        waitForText("Lock the screen as usual")
        power(true)
        // The mode reaches the activity through the settings' update, which may come after the
        // broadcast: the screen must end up locking as usual.
        idleUntil("screen lock as usual") { !keepsScreenOn() }
    }

    @Test
    fun mapLayerChoiceIsKept() {
        firstSignIn()
        choose("Map layer", "Yandex maps")
        waitForText("Yandex maps")
        // A new activity and a tap on the saved user demo show that the layer outlives the
        // activity.
        newActivity()
        click("demo")
        click("Settings")
        waitForText("Yandex maps")
    }

    @Test
    fun whatsNewShowsItsTexts() {
        firstSignIn()
        click("Settings")
        click("What's new")
        waitForText("Reports in PDF for units, groups and geofences")
        click("Continue")
        waitForText("Map layer")
    }

    @Test
    fun skippedUpdateIsNotOfferedAgain() {
        (App.get(activity).component.appUpdateManager() as FakeAppUpdateManager).setUpdateAvailable(42)
        // The update set on the fake manager is offered when the activity starts.
        newActivity()
        idleUntil("update dialog") { latestDialogText("A new version of the app is available") != null }
        // button3 is the dialog's neutral button, here the skip.
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.button3).performClick()
        ShadowLooper.idleMainLooper()
        // The reset forgets the old dialog, so the null below speaks only of the new activity.
        ShadowDialog.reset()
        newActivity()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun expiringAccountShowsTheSettingsBadge() {
        user("demo").apply { addProperty("accountDays", 3); getAsJsonObject("item").remove("usnf") }
        firstSignIn()
        val tabs = activity.findViewById<TabLayout>(R.id.rootTabLayout)
        // Tab 5 is the sixth, Settings in the order rootShowsItsTabs checks.
        idleUntil("badge") { tabs.getTabAt(5)!!.badge != null }
    }

    @Test
    fun readingTheUnreadInfoMessageClearsTheSettingsBadge() {
        firstSignIn()
        val tabs = activity.findViewById<TabLayout>(R.id.rootTabLayout)
        idleUntil("badge") { tabs.getTabAt(5)!!.badge != null }
        click("Settings")
        click("Planned maintenance")
        waitForText("The server will be updated tonight from 01:00 to 02:00.")
        activity.onBackPressed()
        // The layout is looked up again with safe calls, so the check runs even while it is not
        // there.
        idleUntil("no badge") { activity.findViewById<TabLayout>(R.id.rootTabLayout)?.getTabAt(5)?.badge == null }
    }

    @Test
    fun localLicenceRunningOutIsTold() {
        // With a localVersion on the server, the 3 account days show as the server's licence
        // running out.
        server.data.getAsJsonObject("server").addProperty("localVersion", "2304")
        user("demo").addProperty("accountDays", 3)
        firstSignIn()
        waitForText("The licence of this server runs out in 3 days. Please contact its administrator.")
        click("Close")
        assertTrue(shownText("Close") == null)
    }

    @Test
    fun rateDialogComesThreeDaysAfterLaterAndNeverAfterNever() {
        val preferences = activity.getSharedPreferences("app_settings", 0)
        // Install date 1 ms after the epoch and a later-tap four days ago, past the three days the
        // rule needs.
        preferences.edit().putLong("first_install_date", 1).putLong("rate_later_date", System.currentTimeMillis() - 4 * 86400000L).apply()
        firstSignIn()
        idleUntil("rate dialog") { latestDialogText("Do you like the app? Please rate it.") != null }
        // button2, the negative button, is the never choice, which must set
        // never_show_rate_dialog.
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.button2).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(preferences.getBoolean("never_show_rate_dialog", false))
    }

    @Test
    fun firstStartRecordsTheInstallDateWithoutAsking() {
        firstSignIn()
        assertNull(latestDialogText("Do you like the app? Please rate it."))
        // With no install date stored, the first start writes one and shows no rate dialog.
        assertTrue(activity.getSharedPreferences("app_settings", 0).getLong("first_install_date", 0) > 0)
    }

    @Test
    fun surveyFollowsARefusedRating() {
        activity.getSharedPreferences("app_settings", 0).edit()
            .putLong("first_install_date", System.currentTimeMillis()).putBoolean("never_show_rate_dialog", true).apply()
        firstSignIn()
        idleUntil("survey dialog") { latestDialogText("Please tell us what you think of the app.") != null }
        // Showing the survey leaves survey_later_date unset.
        assertEquals(0, activity.getSharedPreferences("app_settings", 0).getLong("survey_later_date", 0))
    }
}
