/*
 * Posts one analytics event through the repository as a use case; params stores the event and
 * returns this, so params must precede run.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository

import javax.inject.Inject

class AnalyticsPostEvent
@Inject constructor(private val analyticsRepository: AnalyticsRepository) : UseCase() {

    // Reading it in run before params was called throws UninitializedPropertyAccessException.
    private lateinit var event: AnalyticsEvent

    fun params(event: AnalyticsEvent): AnalyticsPostEvent {
        this.event = event
        return this
    }

    override suspend fun run() = right(analyticsRepository.postEvent(event))
}
