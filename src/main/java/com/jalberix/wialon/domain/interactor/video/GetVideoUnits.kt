/*
 * Returns the units with cameras from VideoRepository, wrapped in right. It takes no params.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/** The units that have cameras. */
class GetVideoUnits @Inject constructor(private val videoRepository: VideoRepository) : ResultUseCase<List<AppUnit>>() {

    override suspend fun run() = right(videoRepository.getUnitsWithCameras())
}
