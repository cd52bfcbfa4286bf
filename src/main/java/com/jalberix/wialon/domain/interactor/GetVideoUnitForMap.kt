/*
 * Reads the video repository's unit anew on every access; the property and the function return the
 * same nullable value.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * The unit the video screens show, with its current data.
 */
class GetVideoUnitForMap @Inject constructor(private val videoRepository: VideoRepository) {

    val videoUnitForMap: AppUnit? get() = videoRepository.getVideoUnit()

    /**
     * Without this name, the function would clash on the JVM with the property's getter,
     * getVideoUnitForMap.
     */
    @JvmName("videoUnit")
    fun getVideoUnitForMap() = videoUnitForMap
}
