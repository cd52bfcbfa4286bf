/*
 * Reports a screen name to the analytics repository; params keeps the name and returns the same
 * instance, so calls chain into run.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AnalyticsRepository

import javax.inject.Inject

class AnalyticsTrackScreen
@Inject constructor(private val analyticsRepository: AnalyticsRepository) : UseCase() {

    // Unset until params runs; calling run before that throws.
    private lateinit var screenName: String

    fun params(screenName: String): AnalyticsTrackScreen {
        this.screenName = screenName
        return this
    }

    override suspend fun run() = right(analyticsRepository.trackScreen(screenName))
}
