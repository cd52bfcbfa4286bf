/*
 * Deletes named video files of one unit through VideoRepository. params stores the unit and the
 * names, and run passes them on.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

class DeleteVideoFiles @Inject constructor(private val videoRepository: VideoRepository) : UseCase() {

    private var unitId = 0L
    private var fileNames = emptyList<String>()

    fun params(unitId: Long, fileNames: List<String>) = apply {
        this.unitId = unitId
        this.fileNames = fileNames
    }

    /**
     * An empty list is passed on as is; nothing here skips the call.
     */
    override suspend fun run() = right(videoRepository.deleteFiles(unitId, fileNames))
}
