/*
 * Drives the commands screen against the test server. Each test signs in, shows a
 * CommandsListController for some unit ids, clicks rows, then reads back what the server recorded
 * under sentCommands. Sending runs in the background, so a test waits for the "Command sent" toast
 * before reading sent(). Changes made to the server's units after the list has loaded affect only
 * the send, not the rows shown.
 */
package com.jalberix.wialon

import android.widget.EditText
import com.jalberix.wialon.presentation.commands.CommandItemModel
import com.jalberix.wialon.presentation.commands.CommandsListController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import server.unit

class CommandsTest : AppTest() {

    /**
     * Signs in, shows the controller full screen and waits until the "Block engine" row appears,
     * so callers may click or count rows at once; the controller is returned for tests that feed
     * it new items.
     */
    private fun showCommands(vararg ids: Long) = CommandsListController(ids).also {
        firstSignIn()
        activity.showFullScreen(it)
        waitForText("Block engine")
    }

    /** The commands sent, as unit: name (params). */
    private fun sent() = server.data.getAsJsonArray("sentCommands").map { it.asJsonObject }
        .map { "${it["unit"].asLong}: ${it["n"].asString} (${it["p"].asString})" }

    private fun waitForSuccess() = idleUntil("success") { ShadowToast.getTextOfLatestToast() == "Command sent" }

    @Test
    fun listShowsTheUnitsCommandsAndWhoLacksThem() {
        val controller = showCommands(101, 102)
        assertNotNull(shownText("Send text"))
        // Only "Send text" is missing on a unit, and its info opens the list of those units.
        assertEquals(1, views().count { it.id == R.id.notSupportedForTextView && it.isShown })
        assertNotNull(shownText("Not available for: Truck 2"))
        views().single { it.id == R.id.notSupportedImageView && it.isShown }.performClick()
        waitForText("The command is not available for")
        assertNotNull(shownText("Truck 2"))
        // A row rebound to a command all units take hides the note.
        activity.onBackPressed()
        controller.updatedCommands(listOf("A", "B").map { CommandItemModel(longArrayOf(101, 102), it, emptyList(), false) })
        waitForText("B")
        assertEquals(0, views().count { it.id == R.id.notSupportedForTextView && it.isShown })
    }

    @Test
    fun commandWithoutParametersIsSentFromTheList() {
        showCommands(101)
        click("Block engine")
        waitForSuccess()
        assertEquals(listOf("101: Block engine ()"), sent())
    }

    @Test
    fun severalUnitsGoInOneBatch() {
        // Wraps the server's batch service to count only the batches that carry unit/exec_cmd,
        // still passing each call on so the commands are recorded; two units must yield one batch,
        // not one per unit.
        val batch = server.services["core/batch"]!!
        var batches = 0
        server.services["core/batch"] = { call -> if ("unit/exec_cmd" in call.params.toString()) batches++; batch(call) }
        showCommands(101, 102)
        click("Block engine")
        waitForSuccess()
        assertEquals(1, batches)
        assertEquals(listOf("101: Block engine ()", "102: Block engine ()"), sent())
    }

    @Test
    fun commandWithParametersIsFilledInOnItsScreen() {
        showCommands(101)
        click("Send text")
        waitForText("Message")
        // The first two shown fields in view order are the message, then the duration.
        val (message, duration) = views().filterIsInstance<EditText>().filter { it.isShown }
        // A required field left empty and a number out of its range are refused.
        duration.setText("90")
        click("Send")
        assertNotNull(message.error)
        assertNotNull(duration.error)
        message.setText("Hello")
        duration.setText("15")
        click("Send")
        waitForSuccess()
        // The priority was never typed, so "normal" is the value the form sends unasked.
        assertEquals(listOf("101: Send text ({\"message\":\"Hello\",\"priority\":\"normal\",\"duration\":\"15\"})"), sent())
    }

    @Test
    fun refusedCommandShowsTheError() {
        showCommands(101)
        // Unit 101 loses its first command after the list has loaded, so the row is still there
        // but the send is refused and nothing is recorded.
        server.unit(101).getAsJsonArray("cmds").remove(0)
        click("Block engine")
        waitForText("The command could not be sent")
        assertEquals(emptyList<String>(), sent())
    }
}
