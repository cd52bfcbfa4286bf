/*
 * Asks the session repository for a locator link; params stores the time and ids that run reads,
 * so params must be called before execute.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/**
 * A link that shows the units' positions to anyone for time seconds.
 */
class CreateLocatorUrl @Inject constructor(private val sessionRepository: SessionRepository) : ResultUseCase<String>() {

    private var time = 0L
    private var ids = LongArray(0)

    /**
     * Returns this so the call chains into execute; the values stay for any later run of this
     * instance.
     */
    fun params(time: Long, ids: LongArray): CreateLocatorUrl {
        this.time = time
        this.ids = ids
        return this
    }

    override suspend fun run() = right(sessionRepository.createLocatorUrl(time, ids))
}
