/*
 * One app-wide analytics sink that forwards each event and screen to both backends, in list order.
 */
package com.jalberix.wialon.data.repository.analytics

import android.content.Context
import com.jalberix.wialon.data.repository.application.AppSettingsRepositoryImpl
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.remote.analytics.FirebaseAnalytics
import com.jalberix.wialon.remote.analytics.FlurryAnalytics
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends every event and screen to each analytics service.
 */
@Singleton
class AnalyticsRepositoryImpl @Inject constructor(context: Context) : AnalyticsRepository {

    private val apis: List<AnalyticsApi> = listOf(
        FirebaseAnalytics(context, true),
        FlurryAnalytics(context, true, AppSettingsRepositoryImpl.isLocal(), AppSettingsRepositoryImpl.isWhiteLabel())
    )

    override fun postEvent(event: AnalyticsEvent) =
        apis.forEach { it.postEvent(event.name, event.parameter, event.value) }

    /**
     * Always passes start as true; nothing here reports the end of a screen.
     */
    override fun trackScreen(screenName: String) = apis.forEach { it.trackScreen(screenName, true) }
}
