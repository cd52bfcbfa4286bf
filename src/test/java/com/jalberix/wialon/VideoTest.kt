package com.jalberix.wialon

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.VideoView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController
import com.jalberix.wialon.presentation.support.views.VideoTimelineView
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.unit

class VideoTest : AppTest() {

    private fun openVideo() {
        firstSignIn()
        AppNavigator(activity).showUnitVideo(101)
        waitForText("Truck 1")
    }

    /** The URI that the shown video view plays, once it has one. */
    private fun playing(): String {
        idleUntil("video") { views().any { it is VideoView && it.isShown && shadowOf(it).videoURIString != null } }
        return shadowOf(views().filterIsInstance<VideoView>().first { it.isShown }).videoURIString
    }

    /** The playback of the default window (today up to now), once the server time has come. */
    private fun requestPlayback() {
        click("Playback")
        idleUntil("server time") { views().any { it.id == R.id.fromTimeTextView && (it as android.widget.TextView).text.isNotEmpty() } }
        click("Request playback")
    }

    private fun files() = server.data.getAsJsonObject("video").getAsJsonObject("101").getAsJsonArray("files").map { it.asJsonObject }

    @Test
    fun unitWithCamerasOpensItsVideoFromTheInfoTabAndPlaysTheLiveStream() {
        firstSignIn()
        activity.showFullScreen(UnitInfoController(102, "Truck 2", false))
        idleUntil("info") { shown(R.id.contentLayout) }
        assertTrue(!shown(R.id.videoButton))
        activity.router.popCurrentController()
        activity.showFullScreen(UnitInfoController(101, "Truck 1", false))
        click("Video")
        click("Cabin")
        val uri = playing()
        assertTrue(uri, uri.startsWith("${server.url}/video/v1/streams/101/") && uri.endsWith("/index.m3u8"))
        val playlist = OkHttpClient().newCall(Request.Builder().url(uri).build()).execute().body!!.string()
        assertTrue(playlist, playlist.contains("${server.url}/video/v1/media/clip.ts") && !playlist.contains("ENDLIST"))
        // The camera left out of the live page in its choice is not offered.
        activity.onBackPressed()
        click("Cameras and map")
        views().filterIsInstance<CheckBox>().single { it.text == "Cam 2" }.performClick()
        click("OK")
        waitForText("Cabin")
        assertNull(shownText("Cam 2"))
    }

    @Test
    fun playbackOpensTheRecordingsOfTheDayAndSavesOneWithATag() {
        openVideo()
        requestPlayback()
        idleUntil("playback") { activity.router.backstack.last().controller is PlaybackFullScreenController }
        val timeline = views().filterIsInstance<VideoTimelineView>().single()
        // The window ends now: the recording still going on is cut there.
        assertTrue(server.now() - timeline.jumpToAndGetTime(Int.MAX_VALUE) <= 2)
        assertTrue(playing().endsWith("/index.m3u8"))
        click("Save to files")
        click("SOS")
        clickId(R.id.btn_ok)
        idleUntil("saved file") { files().size == 4 }
        assertEquals("sos", files().last()["type"].asString)
        assertEquals(1800, files().last()["duration"].asLong)
    }

    @Test
    fun playbackWithoutRecordingsInTheWindowIsAnError() {
        server.data.getAsJsonObject("video").getAsJsonObject("101").getAsJsonObject("recordings").add("1", JsonArray())
        openVideo()
        requestPlayback()
        waitForText("Could not load the video of this interval")
        assertTrue(activity.router.backstack.none { it.controller is PlaybackFullScreenController })
    }

    @Test
    fun filesAreFilteredByTagAndTheTickedOnesDeleted() {
        openVideo()
        click("Files")
        click("Tag: All")
        chooseTag("SOS")
        idleUntil("filtered") { rows() == 1 }
        click("Tag: SOS")
        chooseTag("Speed")
        idleUntil("filtered") { rows() == 1 }
        click("Select")
        click("Speed")
        click("Delete")
        idleUntil("deleted") { files().none { it["name"].asString == "101_2_speed.mp4" } && rows() == 0 }
        click("Tag: Speed")
        chooseTag("None")
        idleUntil("all") { rows() == 2 }
    }

    private fun rows() = views().count { it.id == R.id.dateTimeTextView && it.isShown }

    /** Picks the tag in the tag dialog. */
    private fun chooseTag(name: String) {
        views().filterIsInstance<RadioButton>().single { it.text == name }.performClick()
        click("OK")
    }

    @Test
    fun fileIsPlayedInItsPreviewThenFullScreen() {
        openVideo()
        click("Files")
        click("SOS")
        assertEquals("${server.url}/video/v1/files/101/101_1_cabin.mp4", playing())
        val mp4 = OkHttpClient().newCall(Request.Builder().url(playing()).build()).execute()
        assertEquals("video/mp4", mp4.header("Content-Type"))
        click("Full screen")
        idleUntil("full screen") { activity.router.backstack.last().controller is VideoFilesFullScreenController }
        assertEquals("${server.url}/video/v1/files/101/101_1_cabin.mp4", playing())
    }

    @Test
    fun filePreviewShowsTheUnitWhereItWasAtEachSecond() {
        val day = server.now() - server.now() % 86400
        // The unit's messages of yesterday 23:49 and 23:50 (see "history") fall in this file.
        files().first().asJsonObject.apply { addProperty("start_time", day - 660); addProperty("duration", 120) }
        openVideo()
        click("Files")
        click("SOS")
        fun latitude(): Double? = views().filterIsInstance<MapView>().singleOrNull()?.map?.mapObjects?.objects
            ?.filterIsInstance<PlacemarkMapObject>()?.singleOrNull { it.userData != null }?.geometry?.latitude
        idleUntil("unit at 23:49") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            latitude() == 53.8
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(53.805, latitude()!!, 1e-9)
    }

    @Test
    fun cameraRenameIsKept() {
        firstSignIn()
        click("Settings")
        click("Cameras")
        waitForText("Truck 1")
        val name = views().filterIsInstance<EditText>().first { it.text.toString() == "Cam 2" }
        name.setText("Rear")
        activity.onBackPressed()
        idleUntil("kept") { server.unit(101).getAsJsonObject("prp")["video_cameras"].asString.contains("Rear") }
        Thread.sleep(500)
        assertEquals(listOf(1, 3, "Cabin"), JsonParser.parseString(server.unit(101).getAsJsonObject("prp")["video_cameras"].asString)
            .asJsonArray[0].asJsonArray.map { if (it.asJsonPrimitive.isNumber) it.asInt else it.asString })
        click("Cameras")
        idleUntil("renamed") { views().any { it is EditText && it.text.toString() == "Rear" } }
    }
}
