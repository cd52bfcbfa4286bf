/*
 * Creates each server API on request, and every API wraps the same ApiClient over one OkHttpClient
 * with its default settings. The client lives in a private companion object, so it is built once
 * for the class and shared by all ApiCreator instances and by every API they return. All of them
 * therefore share OkHttp's connection pool and threads. Each factory method returns a new wrapper
 * on every call; only the client underneath is shared.
 */
package com.jalberix.wialon.remote.di

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchApiImpl
import com.jalberix.wialon.remote.api.commands.CommandApi
import com.jalberix.wialon.remote.api.commands.CommandApiImpl
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.events.EventsApiImpl
import com.jalberix.wialon.remote.api.geofence.GeoFenceApi
import com.jalberix.wialon.remote.api.geofence.GeoFenceApiImpl
import com.jalberix.wialon.remote.api.gis.GisApi
import com.jalberix.wialon.remote.api.gis.GisApiImpl
import com.jalberix.wialon.remote.api.item.ItemApi
import com.jalberix.wialon.remote.api.item.ItemApiImpl
import com.jalberix.wialon.remote.api.notifications.NotificationApi
import com.jalberix.wialon.remote.api.notifications.NotificationApiImpl
import com.jalberix.wialon.remote.api.reports.ReportsApi
import com.jalberix.wialon.remote.api.reports.ReportsApiImpl
import com.jalberix.wialon.remote.expiration.ExpirationApi
import com.jalberix.wialon.remote.expiration.ExpirationApiImpl
import com.jalberix.wialon.remote.session.SessionApi
import com.jalberix.wialon.remote.session.SessionApiImpl
import com.jalberix.wialon.remote.api.video.VideoApi
import com.jalberix.wialon.remote.api.video.VideoApiImpl
import okhttp3.OkHttpClient

/**
 * Builds the server APIs over one HTTP client, the same for every creator.
 */
class ApiCreator {

    fun sessionApi(): SessionApi = SessionApiImpl(client)

    fun expirationApi(): ExpirationApi = ExpirationApiImpl(client)

    fun batchApi(): BatchApi = BatchApiImpl(client)

    fun itemApi(): ItemApi = ItemApiImpl(client)

    fun eventsApi(): EventsApi = EventsApiImpl(client)

    fun reportsApi(): ReportsApi = ReportsApiImpl(client)

    fun commandApi(): CommandApi = CommandApiImpl(client)

    fun videoApi(): VideoApi = VideoApiImpl(client)

    fun geoFenceApi(): GeoFenceApi = GeoFenceApiImpl(client)

    fun gisApi(): GisApi = GisApiImpl(client)

    fun notificationsApi(): NotificationApi = NotificationApiImpl(client)

    private companion object {
        // Built when ApiCreator is first initialized. Changing it here changes the HTTP behavior
        // of every API at once.
        val client = ApiClient(OkHttpClient())
    }
}
