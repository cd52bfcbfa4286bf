/*
 * Serves a unit's video: which unit the video views show, its cameras, stream links, recordings
 * asked of the unit, stored files, and the live-view and per-file settings kept for each unit.
 * loadPlayback and loadPositions fill state that later calls read. The timeline arrives later as
 * an event, and positionAt answers only from the positions last loaded, so a window must be loaded
 * before positions in it are asked for.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.entities.video.VideoFile

/**
 * The video of the session's units: streams, recordings, files and camera settings. Times in
 * seconds.
 */
interface VideoRepository {
    /** The unit the video screens show, or null. */
    var videoUnitId: Long?

    fun getVideoUnit(): AppUnit?

    /** The units that have cameras. */
    fun getUnitsWithCameras(): List<AppUnit>

    /** A playable link of the camera: live, or from startTime. */
    fun getStreamLink(unitId: Long, channelId: Int, startTime: Long?): String

    /**
     * Asks the unit for its recordings of the camera in the window; its timeline comes later with
     * the unit's data (Event.VIDEO_TIMELINE_UPDATED). The unit's positions of the window are loaded.
     */
    fun loadPlayback(unitId: Long, timeFrom: Long, timeTo: Long, channelId: Int)

    fun savePlayback(unitId: Long, tag: String, channelId: Int, eventTime: Double, startTime: Double, duration: Int)

    /**
     * The unit's stored video files in the window.
     */
    fun getFiles(unitId: Long, timeFrom: Long, timeTo: Long): List<VideoFile>

    /**
     * Removes the named files of the unit.
     */
    fun deleteFiles(unitId: Long, fileNames: List<String>)

    /** The unit's positions in the window, for positionAt. */
    fun loadPositions(unitId: Long, timeFrom: Long, timeTo: Long)

    /** The last loaded position at or before the time, else the first after it. */
    fun positionAt(time: Long): Position?

    /** The unit's live-view settings as last kept, or null. */
    fun getStreamsSettings(unitId: Long): UnitStreamsSettings?

    fun saveStreamsSettings(unitId: Long, settings: UnitStreamsSettings)

    /**
     * The settings kept for one file, keyed by its timestamp text; null when none were kept.
     */
    fun getFileSettings(unitId: Long, fileTimestamp: String): UnitStreamsSettings?

    fun saveFileSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings)

    /** Keeps the unit's cameras: id, flags, name each. */
    fun saveCameras(unitId: Long, cameras: List<Triple<Int, Int, String>>)
}
