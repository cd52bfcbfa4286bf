/*
 * Exercises a unit's video screens against the server's video data for unit 101: the live stream,
 * playback of recorded intervals with its time pickers, the files list with tags, file playback
 * with its map preview, and camera names in settings. Screens are opened through AppNavigator or
 * as controllers. playing reads the URI that the shown VideoView was given, and reborn parcels a
 * controller's args to check it can be rebuilt from them alone. Changes are read back from
 * server.data and the unit's prp properties, where the app's writes land.
 */
package com.jalberix.wialon

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import android.widget.VideoView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.livestream.CamerasAndMapVisibilityController
import com.jalberix.wialon.presentation.video.unitvideo.livestream.LiveStreamController
import com.jalberix.wialon.presentation.video.unitvideo.playback.CameraSelectorController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.TimePickerDialog
import com.jalberix.wialon.presentation.support.views.VideoTimelineView
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs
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
        // Hidden video views are skipped, and the first shown one with a URI is read.
        idleUntil("video") { views().any { it is VideoView && it.isShown && shadowOf(it).videoURIString != null } }
        return shadowOf(views().filterIsInstance<VideoView>().first { it.isShown }).videoURIString
    }

    /** The playback of the default window (today up to now), once the server time has come. */
    private fun requestPlayback() {
        click("Playback")
        // The from time field fills in once the server time is known; a request made earlier asks
        // for nothing.
        idleUntil("server time") { views().any { it.id == R.id.fromTimeTextView && (it as android.widget.TextView).text.isNotEmpty() } }
        click("Request playback")
    }

    /** The args as a controller gets them back after the app's process was killed. */
    private fun reborn(args: Bundle): Bundle =
        Parcel.obtain().run { writeBundle(args); setDataPosition(0); readBundle(VideoTest::class.java.classLoader)!! }

    /**
     * Read fresh on each call, so checks see files the app added or deleted.
     */
    private fun files() = server.data.getAsJsonObject("video").getAsJsonObject("101").getAsJsonArray("files").map { it.asJsonObject }

    @Test
    fun unitWithCamerasOpensItsVideoFromTheInfoTabAndPlaysTheLiveStream() {
        firstSignIn()
        // Unit 102's info shows no Video button, unlike 101's.
        activity.showFullScreen(UnitInfoController(102, "Truck 2", false))
        idleUntil("info") { shown(R.id.contentLayout) }
        assertTrue(!shown(R.id.videoButton))
        activity.router.popCurrentController()
        activity.showFullScreen(UnitInfoController(101, "Truck 1", false))
        click("Video")
        click("Cabin")
        val uri = playing()
        // A live URI has the form /video/v1/streams/101/…/index.m3u8 on the server.
        assertTrue(uri, uri.startsWith("${server.url}/video/v1/streams/101/") && uri.endsWith("/index.m3u8"))
        val playlist = OkHttpClient().newCall(Request.Builder().url(uri).build()).execute().body!!.string()
        // An HLS playlist without ENDLIST is still open, as a live stream's is; its segment is the
        // server's clip.ts.
        assertTrue(playlist, playlist.contains("${server.url}/video/v1/media/clip.ts") && !playlist.contains("ENDLIST"))
        // The camera left out of the live page in its choice is not offered.
        activity.onBackPressed()
        click("Cameras and map")
        // After the app's process was killed, the dialog comes back from its args.
        val dialog = activity.router.backstack.last().controller
        activity.router.popCurrentController()
        AppNavigator(activity).showDialog(CamerasAndMapVisibilityController<LiveStreamController>(reborn(dialog.args))
            .apply { targetController = dialog.targetController })
        // Clicking flips Cam 2's box; after OK the live page lists Cabin but no Cam 2.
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
        // The saved clip is the fourth file, tagged sos and 1800 seconds, or 30 minutes, long.
        idleUntil("saved file") { files().size == 4 }
        assertEquals("sos", files().last()["type"].asString)
        assertEquals(1800, files().last()["duration"].asLong)
    }

    @Test
    fun playbackWithoutRecordingsInTheWindowIsAnError() {
        // An empty array under recordings key 1 leaves the window with no recording.
        server.data.getAsJsonObject("video").getAsJsonObject("101").getAsJsonObject("recordings").add("1", JsonArray())
        openVideo()
        requestPlayback()
        waitForText("Could not load the video of this interval")
        assertTrue(activity.router.backstack.none { it.controller is PlaybackFullScreenController })
    }

    @Test
    fun playbackTappedBeforeTheServerTimeWaitsAndAsksForThePickedDay() {
        openVideo()
        waitForText("Playback")
        var tab: View = shownText("Playback")!!
        // Climbs from the tab's text to its first clickable ancestor, the view that takes the tap.
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        // Tapped before the server time has come: nothing is asked yet.
        activity.findViewById<View>(R.id.requestButton).performClick()
        idleUntil("server time") { activity.findViewById<TextView>(R.id.fromTimeTextView).text.isNotEmpty() }
        // The end's minimum is the start, 00:00 on the server, read in a device zone on summer
        // time: 00:30 is kept.
        val zone = TimeZone.getDefault()
        // first throws if neither zone is on summer time now; the default is put back in finally
        // so later tests keep their zone.
        TimeZone.setDefault(listOf("Australia/Sydney", "Europe/Berlin").map(TimeZone::getTimeZone).first { it.inDaylightTime(Date()) })
        try {
            clickId(R.id.toTimeTextView)
            idleUntil("end picker") { views().any { it is TimePicker && it.isShown } }
            val picker = views().filterIsInstance<TimePicker>().single { it.isShown }
            picker.minute = 30
            picker.hour = 0
            assertEquals(0, picker.hour)
        } finally {
            TimeZone.setDefault(zone)
        }
        activity.router.popCurrentController()
        clickId(R.id.dateTextView)
        // The date dialog's target is the playback controller, so it is taken from there before
        // the dialog is closed.
        val playback = activity.router.backstack.last().controller.targetController as PlaybackController
        activity.router.popCurrentController()
        // A day of last year, as the date picker gives it: the window asked for is that day's.
        val day = server.now() - 400 * 86400
        playback.dateChanged(day * 1000)
        click("Request playback")
        // The request stores a video_timeline JSON in the unit's prp, and its start_time must fall
        // within a day of the picked day.
        idleUntil("window") { server.unit(101).getAsJsonObject("prp").has("video_timeline") }
        val from = JsonParser.parseString(server.unit(101).getAsJsonObject("prp")["video_timeline"].asString).asJsonObject["start_time"].asLong
        assertTrue("$from", abs(from - day) < 86400)
        // The end's minimum is 14:30 on the same day of the month before: 13:00 is kept.
        val end = Calendar.getInstance().apply { set(2025, Calendar.JANUARY, 5, 12, 0) }
        val min = Calendar.getInstance().apply { set(2024, Calendar.DECEMBER, 5, 14, 30) }
        // The dialog writes the picked hour straight into end, which is where the assertion reads
        // it.
        AppNavigator(activity).showDialog(TimePickerDialog(end, false, min.timeInMillis, null, playback))
        idleUntil("time picker") { views().any { it is TimePicker && it.isShown } }
        views().filterIsInstance<TimePicker>().single { it.isShown }.hour = 13
        assertEquals(13, end[Calendar.HOUR_OF_DAY])
    }

    @Test
    fun playbackOfAUnitWithoutCamerasOffersNoCameraToChoose() {
        // A channel mask of 0 gives the unit no cameras.
        server.unit(101).getAsJsonObject("prp").addProperty("video_channel_mask", 0)
        openVideo()
        click("Playback")
        idleUntil("server time") { activity.findViewById<TextView>(R.id.fromTimeTextView).text.isNotEmpty() }
        clickId(R.id.cameraView)
        // Tapping the camera view then opens no camera selector.
        assertTrue(activity.router.backstack.none { it.controller is CameraSelectorController<*> })
    }

    @Test
    fun filesAreFilteredByTagAndTheTickedOnesDeleted() {
        openVideo()
        click("Files")
        click("Tag: All")
        chooseTag("SOS")
        // Exactly one file carries SOS, and below exactly one carries Speed.
        idleUntil("filtered") { rows() == 1 }
        click("Tag: SOS")
        chooseTag("Speed")
        idleUntil("filtered") { rows() == 1 }
        click("Select")
        click("Speed")
        click("Delete")
        // Deleting the ticked file removes 101_2_speed.mp4 on the server and empties the Speed
        // list.
        idleUntil("deleted") { files().none { it["name"].asString == "101_2_speed.mp4" } && rows() == 0 }
        click("Tag: Speed")
        chooseTag("None")
        // None lifts the filter, and the two files left are listed.
        idleUntil("all") { rows() == 2 }
    }

    /**
     * Each shown file row has one visible date and time view.
     */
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
        // The server answers the file URL with video/mp4.
        assertEquals("video/mp4", mp4.header("Content-Type"))
        click("Full screen")
        idleUntil("full screen") { activity.router.backstack.last().controller is VideoFilesFullScreenController }
        assertEquals("${server.url}/video/v1/files/101/101_1_cabin.mp4", playing())
    }

    @Test
    fun fileFullScreenPlaysFromAPlayingPreviewAndAfterTheAppWasKilled() {
        firstSignIn()
        val file = files().first()
        val url = "${server.url}/video/v1/files/101/${file["name"].asString}"
        val unit = UnitModel(101, "Truck 1", null, null, false, false, null, 0, null, null, true, null)
        // The preview was playing, at its start.
        activity.showFullScreen(VideoFilesFullScreenController(VideoFilesModel(url, 1, file["start_time"].asLong, file["duration"].asLong), unit, true, 0, false))
        assertEquals(url, playing())
        // A file the player can't load says so.
        shadowOf(views().filterIsInstance<VideoView>().single()).onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        waitForText("Could not play the video")
        // The args of the controller showing the error are parceled and used to rebuild it, and
        // the same URL plays again.
        val args = reborn(activity.router.backstack.last().controller.args)
        activity.router.popCurrentController()
        activity.showFullScreen(VideoFilesFullScreenController(args))
        assertEquals(url, playing())
    }

    @Test
    fun filePreviewShowsTheUnitWhereItWasAtEachSecond() {
        // The start of the current UTC day in server seconds: now less its remainder after
        // dividing by 86400.
        val day = server.now() - server.now() % 86400
        // The unit's messages of yesterday 23:49 and 23:50 (see "history") fall in this file.
        files().first().asJsonObject.apply { addProperty("start_time", day - 660); addProperty("duration", 120) }
        openVideo()
        click("Files")
        click("SOS")
        fun latitude(): Double? = views().filterIsInstance<MapView>().singleOrNull()?.map?.mapObjects?.objects
            ?.filterIsInstance<PlacemarkMapObject>()?.singleOrNull { it.userData != null }?.geometry?.latitude
        // Each check moves the player's clock one second on, until the unit's placemark, the one
        // with userData, reaches 53.8.
        idleUntil("unit at 23:49") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            latitude() == 53.8
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // A minute on, at 23:50, the marker is at 53.805.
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
        // The sleep after the first write lets any later write land before the stored value is
        // checked.
        Thread.sleep(500)
        // video_cameras is a JSON array whose first entry stays 1, 3 and Cabin after Cam 2 is
        // renamed.
        assertEquals(listOf(1, 3, "Cabin"), JsonParser.parseString(server.unit(101).getAsJsonObject("prp")["video_cameras"].asString)
            .asJsonArray[0].asJsonArray.map { if (it.asJsonPrimitive.isNumber) it.asInt else it.asString })
        click("Cameras")
        // Reopening Cameras shows the new name as the server now holds it.
        idleUntil("renamed") { views().any { it is EditText && it.text.toString() == "Rear" } }
    }
}
