/*
 * A synchronous read, not a UseCase, of per-file screen settings that VideoRepository keeps by
 * unit and file timestamp.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * What a video file's screen showed last time (its map), or null.
 */
class GetVideoFilesCameraVisibilitySettings @Inject constructor(private val videoRepository: VideoRepository) {

    /**
     * fileTimestamp is a String key and must match the one SaveVideoFilesVisibilitySettings saved
     * with.
     */
    fun getSettings(unitId: Long, fileTimestamp: String) = videoRepository.getFileSettings(unitId, fileTimestamp)
}
