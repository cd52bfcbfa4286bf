/*
 * Serves the video screens: units with cameras, live and recorded links, recorded files, playback
 * timelines with the unit's track, and per-unit and per-file view settings. Video server calls
 * take a token from token(), cached per session id; tracking server calls take the session id
 * itself. loadPlayback requests a timeline, loads the track that positionAt reads, then polls the
 * loaded unit in the background and raises an event once a new timeline shows. File settings live
 * only in memory, while unit stream settings go to SessionLocal.
 */
package com.jalberix.wialon.data.repository.video

import com.jalberix.wialon.data.mapper.toData
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.session.SessionRepositoryImpl
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.entities.video.VideoFile
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.EventsRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The video server's calls go with the user's video token, fetched once a session. A requested
 * timeline is announced once the unit's data holds a new one (Event.VIDEO_TIMELINE_UPDATED).
 */
@Singleton
class VideoRepositoryImpl @Inject constructor(
    private val remote: VideoRemote,
    private val itemRemote: VideoItemRemote,
    private val eventsRepository: EventsRepository,
    private val sessionRemote: SessionRemote,
    private val sessionRepository: SessionRepositoryImpl,
    private val sessionLocal: SessionLocal,
    private val itemRepository: ItemRepository,
    private val eventObservable: EventObservable
) : VideoRepository {

    override var videoUnitId: Long? = null
    /**
     * The session id paired with its video token.
     */
    private var token: Pair<String, String>? = null
    /**
     * Track of the last loadPositions call; positionAt assumes it is in ascending time.
     */
    private var positions = emptyList<Position>()
    /**
     * Keyed by "unitId/fileTimestamp" and held in memory only, so it is empty again in a new
     * process.
     */
    private val fileSettings = mutableMapOf<String, UnitStreamsSettings>()

    override fun getVideoUnit() = videoUnitId?.let { unit(it) }

    override fun getUnitsWithCameras() = toDomainErrors {
        itemRepository.ensureLoaded()
        // A unit has cameras when its channel mask has any bit set; a null mask counts as 0.
        itemRepository.getUnits(false).keys.filter { (it.videoChannelMask ?: 0) != 0 }
    }

    override fun getStreamLink(unitId: Long, channelId: Int, startTime: Long?) = toDomainErrors {
        remote.getStreamLink(unitId, channelId, startTime, token())
    }

    override fun loadPlayback(unitId: Long, timeFrom: Long, timeTo: Long, channelId: Int) = toDomainErrors {
        // The timeline's update time before the request, so the poll can tell a new timeline from
        // the old one.
        val known = unit(unitId)?.videoTimelineDomain?.updateTime
        itemRemote.loadTimeline(unitId, timeFrom, timeTo, channelId, sid())
        loadPositions(unitId, timeFrom, timeTo)
        // GlobalScope lets the poll outlive the caller; 120 checks 500 ms apart give up after 60 s
        // with no event.
        GlobalScope.launch(Dispatchers.IO) {
            repeat(TIMELINE_CHECKS) {
                delay(TIMELINE_CHECK_PERIOD)
                // When no timeline was known, any timeline that appears counts as new.
                if (unit(unitId)?.videoTimelineDomain?.updateTime.let { it != null && it != known }) {
                    eventObservable.notify(Event.VIDEO_TIMELINE_UPDATED)
                    return@launch
                }
            }
        }
        // Makes the block's result Unit instead of the launched Job.
        Unit
    }

    override fun savePlayback(unitId: Long, tag: String, channelId: Int, eventTime: Double, startTime: Double, duration: Int) = toDomainErrors {
        remote.savePlayback(unitId, tag, channelId, eventTime, startTime, duration, token())
    }

    override fun getFiles(unitId: Long, timeFrom: Long, timeTo: Long) = toDomainErrors {
        remote.getFiles(unitId, timeFrom, timeTo, token()).map { file ->
            val tag = file.tags.firstOrNull()
            // The name is the link's last path part, e.g. .../a/b.mp4 gives b.mp4; the time is the
            // event time, else the start time.
            VideoFile(file.url, file.url.substringAfterLast("/"), tag?.channelNumber ?: 0, tag?.eventTime ?: tag?.startTime ?: 0,
                tag?.duration ?: 0, tag?.type.orEmpty())
        }
    }

    override fun deleteFiles(unitId: Long, fileNames: List<String>) = toDomainErrors {
        remote.deleteFiles(unitId, fileNames, token())
    }

    override fun loadPositions(unitId: Long, timeFrom: Long, timeTo: Long) = toDomainErrors {
        positions = eventsRepository.getTrack(unitId, timeFrom, timeTo)
    }

    /**
     * The last position at or before the time; an earlier time gives the first position, an empty
     * track null. E.g. positions at 10 and 20: time 15 gives 10, time 5 gives 10.
     */
    override fun positionAt(time: Long) = positions.lastOrNull { it.time <= time } ?: positions.firstOrNull()

    override fun getStreamsSettings(unitId: Long) = sessionLocal.getUnitStreamsSettings(unitId)?.toDomain()

    override fun saveStreamsSettings(unitId: Long, settings: UnitStreamsSettings) =
        sessionLocal.saveUnitStreamsSettings(unitId, settings.toData())

    /**
     * Null until saveFileSettings stored settings under the same unit and timestamp.
     */
    override fun getFileSettings(unitId: Long, fileTimestamp: String) = fileSettings["$unitId/$fileTimestamp"]

    override fun saveFileSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        fileSettings["$unitId/$fileTimestamp"] = settings
    }

    override fun saveCameras(unitId: Long, cameras: List<Triple<Int, Int, String>>) = toDomainErrors {
        itemRemote.saveCameras(unitId, cameras, sid())
        // Reloads items so the loaded unit reflects the cameras just saved.
        itemRepository.loadItems()
    }

    /**
     * Searches only the units already loaded; null when the unit is not among them.
     */
    private fun unit(unitId: Long) = itemRepository.getUnits(false).keys.firstOrNull { it.id == unitId }

    private fun sid() = sessionRepository.session!!.sessionId

    private fun token(): String {
        val sid = sid()
        // A token cached for another session id is ignored, so the first call after a new login
        // fetches a new one.
        token?.takeIf { it.first == sid }?.let { return it.second }
        // Like sid(), throws when no session is open.
        return sessionRemote.getVideoToken(sessionRepository.session!!.userData.id, sid).also { token = sid to it }
    }

    companion object {
        /** The timeline is waited for a minute at most. */
        private const val TIMELINE_CHECKS = 120
        /**
         * Milliseconds between checks.
         */
        private const val TIMELINE_CHECK_PERIOD = 500L
    }
}
