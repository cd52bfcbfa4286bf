/*
 * Drives the Firebase push service under Robolectric and checks what a push does in the app: a
 * system notification built from the payload, a new row in the notifications list, the chip picked
 * when that notification is tapped, and the token sent to the server. push puts the JSON under the
 * msg key of a RemoteMessage and hands it to the service, while notifications reads the shadow
 * NotificationManager. Each test signs in with firstSignIn before pushing. The tests that start
 * from a tapped notification set the activity intent first, since it must be in place before
 * sign-in.
 */
package com.jalberix.wialon

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.pushes.FirebasePushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /**
     * Built on first use, so only tests that push or send a token create the service; Robolectric
     * runs its onCreate once per test instance.
     */
    private val service by lazy { Robolectric.buildService(FirebasePushService::class.java).create().get() }

    private fun push(msg: String) = service.onMessageReceived(RemoteMessage(Bundle().apply { putString("msg", msg) }))

    private fun notifications() = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun pushedMessageShowsASystemNotificationAndJoinsTheOpenList() {
        firstSignIn()
        click("Notifications")
        idleUntil("list") { listedNotifications().size == 10 }
        // The payload as the push service sends it (a hex user hash).
        push("""{"id":1599136437055, "t":"Parked outside", "ns":"A", "p":{"y":12.000000,"unm":"Zone name","uid":10002468,"nf":"Zone 1",""" +
            """"tm":1461247910,"x":24.000000}, "nid":1464591247269300509, "cp":{"ui":2000055,"un":"client","uh":"2fc35371"}}""")
        idleUntil("system notification") { notifications().size == 1 }
        val shown = shadowOf(notifications().single())
        assertEquals("Zone 1", shown.contentTitle)
        // The title comes from nf, and the text joins unm and t with a colon: "Zone name" and
        // "Parked outside" give "Zone name: Parked outside".
        assertEquals("Zone name: Parked outside", shown.contentText)
        idleUntil("listed") { listedNotifications().any { it.text == "Parked outside" } }
        val message = listedNotifications().last()
        // The unit id comes from p.uid and the time from p.tm of the payload.
        assertEquals(10002468L to 1461247910L, message.unit!!.id to message.time)
        // The payload's y of 12 lands in latitude and its x of 24 in longitude.
        assertEquals(12.0 to 24.0, message.latitude to message.longitude)
        waitForText("Zone 1")
    }

    @Test
    fun tappedSystemNotificationOpensItsNameAmongTheMessages() {
        firstSignIn()
        push("""{"t":"Truck 1 exceeded 90 km/h: 130 km/h", "p":{"uid":101,"nf":"Speeding","tm":${server.now()}}, "cp":{"ui":1,"un":"demo"}}""")
        idleUntil("system notification") { notifications().size == 1 }
        // Tapping is played by handing the notification's content intent, as Robolectric saved it,
        // to onNewIntent.
        activity.onNewIntent(shadowOf(notifications().single().contentIntent).savedIntent)
        // Seven here against six in the next test, where nothing is pushed, and the pushed text is
        // first.
        idleUntil("speeding") { listedNotifications().size == 7 && listedNotifications().all { it.notificationName == "Speeding" } }
        assertEquals("Truck 1 exceeded 90 km/h: 130 km/h", listedNotifications().first().text)
    }

    @Test
    fun systemNotificationTappedWhileTheAppWasClosedOpensItsNameAfterSignIn() {
        // The intent is set before sign-in, as when the app starts from a tapped notification.
        activity.intent = Intent(activity, MainActivity::class.java).putExtra(MainActivity.NOTIFICATION_NAME, "Speeding")
        firstSignIn()
        idleUntil("speeding") { listedNotifications().size == 6 && listedNotifications().all { it.notificationName == "Speeding" } }
    }

    /** No message has the tapped name any more: the screen opens with no chip chosen. */
    private fun openWithNoChipChosen() {
        activity.intent = Intent(activity, MainActivity::class.java).putExtra(MainActivity.NOTIFICATION_NAME, "Gone")
        firstSignIn()
        waitForText("Voltage")
    }

    @Test
    fun messagePushedWhileNoChipIsChosenJoinsTheList() {
        openWithNoChipChosen()
        push("""{"t":"Truck 1 exceeded 90 km/h: 130 km/h", "p":{"uid":101,"nf":"Speeding","tm":${server.now()}}, "cp":{"ui":1,"un":"demo"}}""")
        idleUntil("listed") { listedNotifications().any { it.text == "Truck 1 exceeded 90 km/h: 130 km/h" } }
    }

    @Test
    fun messageOfANewNamePushedWhileNoChipIsChosenAddsItsChipAndIsListed() {
        openWithNoChipChosen()
        push("""{"t":"Truck 2 parked", "p":{"uid":102,"nf":"Zone 1","tm":${server.now()}}, "cp":{"ui":1,"un":"demo"}}""")
        waitForText("Zone 1")
        idleUntil("listed") { listedNotifications().any { it.text == "Truck 2 parked" } }
    }

    @Test
    fun newTokenIsRegisteredForTheUser() {
        firstSignIn()
        service.onNewToken("token-1")
        val apps = { server.users[0]["item"].asJsonObject.getAsJsonObject("mapps") }
        // Reads mapps of the first server user again on each check; the test goes on once it holds
        // one entry whose token is token-1.
        idleUntil("registered") { apps()?.entrySet()?.singleOrNull()?.value?.asJsonObject?.get("token")?.asString == "token-1" }
        // The entry's key begins with the app's package name.
        assertTrue(apps()!!.entrySet().single().key.startsWith(activity.packageName))
    }
}
