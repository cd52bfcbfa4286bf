/*
 * Sets or clears the unit that VideoRepository treats as the video unit. Items are ensured loaded
 * first, then videoUnitId is written, so anything reading it afterwards finds the units present.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.VideoRepository
import javax.inject.Inject

/**
 * Makes the unit the one the video screens show (listen), or lets it go; the session's units are
 * loaded first if they are not yet.
 */
class ListenUnitLocation @Inject constructor(
    private val videoRepository: VideoRepository,
    private val itemRepository: ItemRepository
) : UseCase() {

    private var unitId = 0L
    private var listen = true

    fun params(unitId: Long, listen: Boolean) = apply {
        this.unitId = unitId
        this.listen = listen
    }

    override suspend fun run(): Any {
        itemRepository.ensureLoaded()
        // Letting go clears videoUnitId only while it still equals this unit. So a screen
        // releasing unit 5 after another screen set unit 7 leaves 7 in place.
        if (listen) videoRepository.videoUnitId = unitId
        else if (videoRepository.videoUnitId == unitId) videoRepository.videoUnitId = null
        return right(Unit)
    }
}
